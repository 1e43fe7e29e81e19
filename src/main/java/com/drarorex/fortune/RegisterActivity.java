/*
 * Sign-up screen. It validates a mobile number, a password and its confirmation, then asks the
 * user in a dialog to confirm the number. Only the dialog's positive button calls register, which
 * posts the three values. When the response carries a user, it resets the local database, saves
 * that user, installs the user's auth token on FortuneApi and opens MainActivity. Control runs
 * onClick, then attemptRegister, then the dialog, then register, then the request callbacks, with
 * the validated values kept in member fields between these steps.
 */
package com.drarorex.fortune;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.requests.RegisterRequest;
import com.drarorex.fortune.utils.DatabaseHelper;
import com.drarorex.fortune.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * 只匹配 13、14、15、18 开头的手机号码
     */
    private static final Pattern MOBILE_VALIDATION_PATTERN = Pattern.compile("1[3,4,5,8]{1}\\d{9}");

    @InjectView(R.id.loading)
    ProgressBar spinner;

    //返回按钮
    @InjectView(R.id.btn_back)
    ImageView mBack;

    //手机号
    @InjectView(R.id.user_mobile)
    EditText mMobile;

    //密码
    @InjectView(R.id.user_psd)
    EditText mPsd;

    //确认密码
    @InjectView(R.id.psd_confirm)
    EditText mConfirm;

    //提交按钮
    @InjectView(R.id.btn_register)
    Button mRegister;

    /**
     * Written by attemptRegister and read later by the dialog's button callbacks, so the values
     * sent are the ones that were validated.
     */
    private String mobile;
    private String password;
    private String psdConfirm;

    private DatabaseHelper helper;
    private RegisterRequest request;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        helper = DatabaseHelper.getHelper();

        mBack.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        MobclickAgent.onEvent(this,"register");
        addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_register:
                attemptRegister();
                break;
        }
    }

    //验证用户输入
    public void attemptRegister() {
        // Errors from the previous attempt are cleared so only the current problems are marked.
        mMobile.setError(null);
        mPsd.setError(null);
        mConfirm.setError(null);

        mobile = mMobile.getText().toString();
        password = mPsd.getText().toString();
        psdConfirm = mConfirm.getText().toString();

        // Checks run password, confirmation, mobile; each failure overwrites focusView, so a bad
        // mobile number wins the focus. Example: a short password and an empty mobile leave focus
        // on the mobile field.
        boolean cancel = false;
        View focusView = null;

        // 验证密码是否合法
        if (TextUtils.isEmpty(password)) {
            mPsd.setError(getString(R.string.error_field_required));
            focusView = mPsd;
            cancel = true;
        } else if (mPsd.length() < 6) {
            mPsd.setError(getString(R.string.error_invalid_password));
            focusView = mPsd;
            cancel = true;
        }

        //验证密码是否合法
        if (TextUtils.isEmpty(psdConfirm)) {
            mConfirm.setError(getString(R.string.error_field_required));
            focusView = mConfirm;
            cancel = true;
        } else if (!psdConfirm.equals(password)) {
            mConfirm.setError(getString(R.string.error_invalid_password_confirm));
            focusView = mConfirm;
            cancel = true;
        }

        //用户名是否合法
        Matcher matcher = MOBILE_VALIDATION_PATTERN.matcher(mobile);
        if (TextUtils.isEmpty(mobile)) {
            mMobile.setError(getString(R.string.error_field_required));
            focusView = mMobile;
            cancel = true;
        } else if (!matcher.matches()) {
            mMobile.setError(getString(R.string.error_invalid_mobile));
            focusView = mMobile;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus a
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The confirmation text combines the regiest_alert string, the entered mobile number
            // and the colour rgb(243, 61, 45).
            Spannable message = Utils.getFormatCharacters(getString(R.string.regiest_alert),new String[]{String.valueOf(mobile)},false, Color.rgb(0xf3,0x3d,0x2d));
            new AlertDialog.Builder(RegisterActivity.this)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            spinner.setVisibility(View.VISIBLE);
                            // The network request starts only after the user confirms, and the
                            // spinner appears at that point.
                            register(mobile, password, psdConfirm);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_dismiss, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining returns focus to the mobile field with the cursor at its
                            // end, so the number can be corrected.
                            mMobile.requestFocus();
                            mMobile.setSelection(mobile.length());
                        }
                    })
                    .create().show();

        }
    }

    // 发送注册请求
    public void register(String mobile, String password, String psdConfirm) {
        Properties properties = new Properties();
        // Form keys sent to the server: login is the mobile number, followed by password and
        // password_confirmation.
        properties.put("login", mobile);
        properties.put("password", password);
        properties.put("password_confirmation", psdConfirm);

        request = new RegisterRequest(new RequestListener<RegisterRequest>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                spinner.setVisibility(View.GONE);
                // networkResponse is absent when the request failed without a server reply
                if (volleyError.networkResponse != null) {
                    // The raw server body is decoded with the platform default charset and only
                    // logged.
                    Log.d(getClass().getName(), new String(volleyError.networkResponse.data));
                }
                // Every failure, whatever its cause, shows this same toast.
                Toast.makeText(RegisterActivity.this, "手机号已被使用！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RegisterRequest request) {
                spinner.setVisibility(View.GONE);
                // A response without a user hides the spinner and leaves the screen open with no
                // message.
                if (request.user != null) {
                    // The reset runs before the save, so the new user is written into the freshly
                    // reset database.
                    helper.resetDatabase();
                    helper.save(request.user);
                    Log.d(getClass().getName(), "Login success.");
                    //设置api授权token
                    FortuneApi.getInstance().setAuthToken(request.user.getAuthToken());
                    //调转到主页
                    Intent goMain = new Intent(RegisterActivity.this,MainActivity.class);
                    startActivity(goMain);
                    Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }


            }
        });
        request.setPostFields(properties);
        request.execute();
    }
}
