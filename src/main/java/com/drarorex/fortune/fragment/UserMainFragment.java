/*
 * Builds the account screen: for a signed-in user it shows the display name and three counts
 * fetched from the server. The about and reset rows always respond, while the order, used and
 * favourite rows and logout respond only with a user. onCreateView reads the current user, wires
 * the views through init and starts attempLoad, and onResume loads again, so the counts refresh on
 * each return. Logout is confirmed in a dialog; it then clears local and API state, drops the user
 * and runs init again, which switches the same views to their signed-out look with a login prompt.
 */
package com.drarorex.fortune.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.VolleyError;
import com.drarorex.fortune.AboutUsActivity;
import com.drarorex.fortune.CouponRushActivity;
import com.drarorex.fortune.LoginActivity;
import com.drarorex.fortune.MainActivity;
import com.drarorex.fortune.MyFortuneActivity;
import com.drarorex.fortune.MyOrderAcitivity;
import com.drarorex.fortune.PsdResetActivity;
import com.drarorex.fortune.R;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.UserInfoRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.DatabaseHelper;
import com.drarorex.fortune.utils.SharedPreferencesEditor;

import java.util.Properties;

public class UserMainFragment extends SherlockFragment implements
		View.OnClickListener {

	public static final String TAG = "UserMainFragment";
	private User user;
	private UserService userService;
	private ImageView mLogout;
	private View aboutView, myOrderView, usedView, loggingStatus, viewUser,
			favoriteView, userInfo;
	private TextView userName, unUsedCount, usedCount, mReset, favoriteCount;
	private DatabaseHelper helper;
	private ProgressBar spinner;

	public static UserMainFragment newInstance() {
		return new UserMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		userService = UserService.getInstance(getActivity());
		user = userService.currentUser();
		helper = DatabaseHelper.getHelper();
		userInfo = view.findViewById(R.id.user_info);
		userName = (TextView) view.findViewById(R.id.user_name);
		unUsedCount = (TextView) view.findViewById(R.id.unused_count);
		usedCount = (TextView) view.findViewById(R.id.used_count);
		usedView = view.findViewById(R.id.view_used);
		myOrderView = view.findViewById(R.id.view_my_order);
		aboutView = view.findViewById(R.id.about_us);
		mLogout = (ImageView) view.findViewById(R.id.user_logout);
		spinner = (ProgressBar) view.findViewById(R.id.loading);
		loggingStatus = view.findViewById(R.id.view_logging_status);
		viewUser = view.findViewById(R.id.view_user);
		mReset = (TextView) view.findViewById(R.id.psd_reset);
		favoriteView = view.findViewById(R.id.view_my_fortune);
		favoriteCount = (TextView) view.findViewById(R.id.favorite_count);
		// The fragment registers itself on the main FortuneBus each time its view is created.
		FortuneBus.main.register(this);
		init();
		attempLoad();
		return view;
	}

	/**
	 * Only with a user: sends UserInfoRequest with the token as post field and the user id as
	 * argument, and shows the spinner until either callback hides it. Without a user nothing is
	 * sent, and the counts keep the blank text init gave them.
	 */
	private void attempLoad() {
		if (user != null) {
			spinner.setVisibility(View.VISIBLE);
			Properties params = new Properties();
			params.put("token", user.getAuthToken());
			UserInfoRequest request = new UserInfoRequest(params,
					new RequestListener<UserInfoRequest>() {

						@Override
						public void onErrorResponse(VolleyError error) {
							spinner.setVisibility(View.GONE);
							Toast.makeText(getActivity(), "获取个人信息失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(UserInfoRequest request) {
							spinner.setVisibility(View.GONE);
							// String.valueOf never returns null, so whenever a user comes back all
							// three texts are written: unUsedCount gets getOrder_count, usedCount
							// gets getOrder_undraw_count and favoriteCount gets
							// getOrder_draw_count.
							if (request.user != null) {
								if (String.valueOf(request.user
										.getUnusedCouponCount()) != null)
									unUsedCount.setText(String
											.valueOf(request.user
													.getOrder_count()));
								if (String.valueOf(request.user
										.getUsedCouponCount()) != null)
									usedCount.setText(String
											.valueOf(request.user
													.getOrder_undraw_count()));
								if (String.valueOf(request.user
										.getDiscountFavoriteCount()) != null)
									favoriteCount
											.setText(String.valueOf(request.user
													.getOrder_draw_count()));
							}
						}
					}, String.valueOf(user.getUserId()));
			request.setPostFields(params);
			request.execute();
		}
	}

	/**
	 * Runs at view creation and again after logout, so each branch sets its state explicitly.
	 * Click handling for the order, used and favourite rows and logout needs only a non-null user,
	 * while showing the name also needs a token. A user without a token still gets the listeners
	 * but sees the login prompt instead of the name block. The three counts are blanked until
	 * attempLoad fills them.
	 */
	private void init() {
		aboutView.setOnClickListener(this);
		mReset.setOnClickListener(this);
		if (user != null) {
			usedView.setOnClickListener(this);
			myOrderView.setOnClickListener(this);
			mLogout.setOnClickListener(this);
			favoriteView.setOnClickListener(this);
		} else {
			// Signed out, these rows stop reacting to taps.
			usedView.setClickable(false);
			myOrderView.setClickable(false);
			mLogout.setClickable(false);
			favoriteView.setClickable(false);
		}
		if (user != null && user.getAuthToken() != null) {
			userName.setText(user.getDisplayName());
		} else {
			viewUser.setVisibility(View.GONE);
			loggingStatus.setVisibility(View.VISIBLE);
			loggingStatus.setOnClickListener(this);
		}
		unUsedCount.setText("");
		usedCount.setText("");
		favoriteCount.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setSelectedTab(3);
		attempLoad();
	}

	private void logout() {
		// The local database is reset before anything else; the display name is then saved under
		// "USERNAME" before the user reference is cleared, because getDisplayName would fail once
		// user is null. Later requests go without the signed-out user's token.
		helper.resetDatabase();
		SharedPreferencesEditor.getSharedPreferences(getActivity(), "USERNAME");
		SharedPreferencesEditor spEditor = new SharedPreferencesEditor();
		spEditor.get(getActivity(), "USERNAME");
		spEditor.putString("USERNAME", user.getDisplayName()).commit();
		FortuneApi.getInstance().setAuthToken(null);
		user = null;
		// With user now null, init puts the screen in its signed-out state: the four targets stop
		// taking clicks, the name block is hidden, the login prompt shows and the counts are
		// blank.
		init();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.psd_reset:
			Intent goReset = new Intent(getActivity(), PsdResetActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the
			// target in the task. The reset, about and login screens use it, while the used, order
			// and favourite screens do not.
			goReset.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goReset);
			break;
		case R.id.view_used:
			Intent goUsed = new Intent(getActivity(), CouponRushActivity.class);
			startActivity(goUsed);
			break;
		case R.id.about_us:
			Intent intent = new Intent(getActivity(), AboutUsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.user_logout:
			// Logout needs confirmation: only the positive button calls logout, and the negative
			// one just closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setMessage("账户注销")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									logout();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).create().show();
			break;
		case R.id.view_logging_status:
			Intent goLogin = new Intent(getActivity(), LoginActivity.class);
			goLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goLogin);
			break;
		case R.id.view_my_order:
			Intent goMyOrder = new Intent(getActivity(), MyOrderAcitivity.class);
			startActivity(goMyOrder);
			break;
		case R.id.view_my_fortune:
			Intent goMyFortune = new Intent(getActivity(),
					MyFortuneActivity.class);
			startActivity(goMyFortune);
			break;
		default:
			break;
		}
	}
}
