/*
 * Shows the information items of one subject in a pull-to-refresh list, with the subject's image
 * loaded above it. onCreate reads the Subject from the launching intent, wires the back button and
 * refresh gestures, and fires the first load. Each load sends the page and subject_id through
 * InformationRequest. The shared page counter decides in the response listener whether results
 * replace the list (page 1) or are appended (later pages). Tapping a row's detail view opens
 * InformationDetailActivity with that row's Information.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Information;
import com.drarorex.fortune.models.Subject;
import com.drarorex.fortune.requests.InformationRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SubjectActivity extends BaseFragmentActivity {
	public static final String TAG = "SubjectFragment";
	private Subject subject;
	private ProgressBar spinner;
	private PullToRefreshListView pullList;
	private ListView starList;
	private InfoAdapter adapter;
	private List<Information> infors = new ArrayList<Information>();
	private int page = 1;
	private ImageView mBack;
	private NetworkImageView advImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subject);

		// The launching intent must carry a Subject under this key; subject is used just below for
		// the banner URL and again in every request as subject_id.
		subject = (Subject) getIntent().getExtras().get(
				"com.sportsexp.fortune.android.extra.INFORMATION.SUBJECT");

		pullList = (PullToRefreshListView) findViewById(R.id.listview);
		spinner = (ProgressBar) findViewById(R.id.loading);
		advImage = (NetworkImageView) findViewById(R.id.subject_adv);

		// The inner ListView is what receives the adapter; the pull wrapper around it only drives
		// the refresh gestures.
		starList = pullList.getRefreshableView();
		mBack = (ImageView) findViewById(R.id.btn_back);
        mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageLoader imageLoader = ImageCacheManager.getInstance()
				.getImageLoader();
		// The banner URL is the API image root with the subject's image path appended, fetched
		// through the shared Volley image loader and its cache.
		advImage.setImageUrl(
				FortuneApi.getImageRootUrl() + subject.getImage(),
				imageLoader);

		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				// Pull-down restarts from page 1 so the response listener replaces the rows
				// instead of appending to them.
				page = 1;
				attemptLoadCoupons();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				// Pull-up asks for the next page; page is advanced before the request, and a failed
				// request moves it back so the next pull-up asks for that page again.
				page++;
				attemptLoadCoupons();
			}
		});
		// Initial load with page 1; the spinner shown by attemptLoadCoupons stays visible until
		// the listener receives a response or an error.
		attemptLoadCoupons();
		MobclickAgent.onEvent(this, "subject");
		this.addActivity(this);
	}

	private RequestListener<InformationRequest> inforRequestListener = new RequestListener<InformationRequest>() {

		@Override
		public void onErrorResponse(VolleyError error) {
			spinner.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			// Example: a pull-up moves page from 1 to 2, the request fails, and page returns to 1.
			page--;
		}

		@Override
		public void onResponse(InformationRequest request) {
			spinner.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			// On the first success the adapter and infors share request.infors, so a later page >
			// 1 response appended to infors also changes the adapter's list.
			if (adapter == null) {
				adapter = new InfoAdapter(SubjectActivity.this,
						request.infors);
				infors = request.infors;
				starList.setAdapter(adapter);
			} else {
				// Example: 10 rows from page 1 plus 10 from page 2 show 20 rows; a page 1 response
				// after pull-down replaces all rows with the fresh list.
				if (page > 1) {
					infors.addAll(request.infors);
					adapter.setInfors(infors);
				} else {
					adapter.setInfors(request.infors);
					infors = request.infors;
				}
				adapter.notifyDataSetChanged();
			}
			// Checks the combined list, so an empty later page after earlier rows shows no toast.
			if (infors == null || infors.size() == 0) {
				Toast.makeText(SubjectActivity.this, "暂无数据！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Each call sends the current page and the subject id, so callers set page first; results
	 * arrive asynchronously in inforRequestListener.
	 */
	private void attemptLoadCoupons() {
		spinner.setVisibility(View.VISIBLE);
		Properties properties = new Properties();
		properties.put("page", page);
		properties.put("subject_id", subject.getId());
		new InformationRequest(properties, inforRequestListener).execute();
	}

	/**
	 * getCount and getView read the list last given to the constructor or setInfors directly, so
	 * that list must be non-null when the ListView asks for rows.
	 */
	private class InfoAdapter extends BaseAdapter {
		private Context context;
		private List<Information> infors;

		/**
		 * 重新为Subject里面填充数据
		 */
		public void setInfors(List<Information> infors) {
			this.infors = infors;
		}

		public InfoAdapter(Context context, List<Information> infors) {
			this.context = context;
			this.infors = infors;
		}

		@Override
		public int getCount() {
			return infors.size();
		}

		@Override
		public Object getItem(int position) {
			return infors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag holder;
			// The first time a row is inflated, its child views are looked up once and cached in a
			// ViewTag stored as the view's tag; recycled rows fetch the tag instead.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_information, null);
				holder = new ViewTag();
				holder.title = (TextView) convertView
						.findViewById(R.id.info_title);
				holder.image = (NetworkImageView) convertView
						.findViewById(R.id.info_image);
				holder.startDate = (TextView) convertView
						.findViewById(R.id.info_date);
				holder.intro = (TextView) convertView
						.findViewById(R.id.info_intro);
				holder.detail = convertView.findViewById(R.id.info_detail);
				holder.clicks = (TextView) convertView
						.findViewById(R.id.info_clicks);
				holder.clicksView = convertView
						.findViewById(R.id.info_clicks_view);
				holder.subject = convertView.findViewById(R.id.info_subject);
				holder.setOnClickListener();
				convertView.setTag(holder);

			} else {
				holder = (ViewTag) convertView.getTag();
			}
			Information info = infors.get(position);
			holder.title.setText(info.getTitle());
			holder.startDate.setText(info.getStartDate());
			holder.intro.setText(info.getIntro());
			// Visibility is set on every bind: the subject label is hidden, since all rows belong
			// to this subject, and the click count is shown.
			holder.subject.setVisibility(View.GONE);
			holder.clicksView.setVisibility(View.VISIBLE);
			// getClicks() must be non-null, because its toString is shown as is.
			holder.clicks.setText(info.getClicks().toString());
			ImageLoader imageLoader = ImageCacheManager.getInstance()
					.getImageLoader();
			holder.image.setImageUrl(
					FortuneApi.getImageRootUrl() + info.getImageUrl(),
					imageLoader);
			// Updated on every bind so the detail listener attached once at inflation opens
			// whichever item the recycled row now shows.
			holder.info = info;
			return convertView;
		}

		private class ViewTag {
			TextView title;
			TextView intro;
			TextView startDate;
			TextView clicks;
			NetworkImageView image;
			View detail;
			View subject;
			View clicksView;
			Information info;

			public void setOnClickListener() {
				if (detail != null) {
					detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent detail = new Intent(SubjectActivity.this, InformationDetailActivity.class);
							detail.putExtra("com.sportsexp.fortune.android.extra.INFORMATION.DEATIL", info);
							// With CLEAR_TOP, if InformationDetailActivity is already in the task,
							// the activities above it are closed rather than another copy being
							// stacked.
							detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(detail);
						}
					});
				}
			}
		}
	}

}
