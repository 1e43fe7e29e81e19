package com.drarorex.fortune;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.requests.LoginRequest;
import com.drarorex.fortune.utils.DatabaseHelper;
import com.drarorex.fortune.utils.FortuneUtils;
import com.drarorex.fortune.utils.SharedPreferencesEditor;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Properties;

import roboguice.inject.InjectView;

/**
 * Sign-in screen. On success the local database holds only the signed-in user and the API token
 * is set; a caller that asked for a result gets RESULT_OK back, otherwise the main screen opens.
 * Leads to registration and to password recovery.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    @InjectView(R.id.loading)
    private ProgressBar spinner;

    //返回按钮
    @InjectView(R.id.btn_back)
    private ImageView mBack;

    //手机号
    @InjectView(R.id.user_mobile)
    private EditText mMobile;

    //密码
    @InjectView(R.id.user_psd)
    private EditText mPsd;

    //登录按钮
    @InjectView(R.id.btn_login)
    private Button mLogin;

    //注册
    @InjectView(R.id.go_register)
    private TextView mRegister;

    //找回密码
    @InjectView(R.id.go_psd_back)
    private TextView mPsdBack;

    private String mobile;
    private String password;

    private DatabaseHelper helper;
    private LoginRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        helper = DatabaseHelper.getHelper();

        // The account tab keeps the name of the last user who logged out under "USERNAME".
        String lastName = SharedPreferencesEditor.getSharedPreferences(this, "USERNAME")
                .getString("USERNAME", null);
        // A missing or empty name leaves the field blank.
        if (!TextUtils.isEmpty(lastName)) {
            mMobile.setText(lastName);
            // The cursor goes to the end of the name. An 11-character number puts it at 11.
            mMobile.setSelection(lastName.length());
        }

        mBack.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mPsdBack.setOnClickListener(this);
        MobclickAgent.onEvent(this, "login");
        addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.go_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.go_psd_back:
                startActivity(new Intent(this, PsdBackActivity.class));
                break;
            default:
                break;
        }
    }

    //验证用户输入
    public void attemptLogin() {
        mMobile.setError(null);
        mPsd.setError(null);

        mobile = mMobile.getText().toString();
        password = mPsd.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The password is checked first and the mobile last, so when both are empty the focus
        // lands on the mobile field.
        if (TextUtils.isEmpty(password)) {
            mPsd.setError(getString(R.string.error_field_required));
            focusView = mPsd;
            cancel = true;
        }

        if (TextUtils.isEmpty(mobile)) {
            mMobile.setError(getString(R.string.error_field_required));
            focusView = mMobile;
            cancel = true;
        }

        if (cancel) {
            // focusView is set in every branch that sets cancel, so it is not null here.
            focusView.requestFocus();
        } else {
            spinner.setVisibility(View.VISIBLE);
            // The button stays disabled while the request runs, so one tap sends one login. Both
            // listener paths enable it again.
            mLogin.setEnabled(false);
            login(mobile, password);
        }
    }

    // 发送登录请求
    public void login(String mobile, String password) {
        Properties params = new Properties();
        // The mobile number goes to the server under the field name "login".
        params.put("login", mobile);
        params.put("password", password);

        // The request is kept in a field so the error handler can read the error body parsed into
        // it. A second login replaces it.
        request = new LoginRequest(new RequestListener<LoginRequest>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                spinner.setVisibility(View.GONE);
                mLogin.setEnabled(true);
                // The error body has been read into the request: its first error, then its
                // message, and only without either the generic network text.
                String msg = null;
                List<String> errorsList = request.getErrorsList();
                if (errorsList != null && errorsList.size() > 0) {
                    msg = errorsList.get(0);
                } else if (!TextUtils.isEmpty(request.getMessage())) {
                    msg = request.getMessage();
                } else {
                    msg = FortuneUtils.parsingVolleyError(volleyError);
                }
                Log.d(getClass().getName(), "Login failed: " + msg);
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(LoginRequest request) {
                spinner.setVisibility(View.GONE);
                mLogin.setEnabled(true);
                // A success without a user leaves the screen open, with the spinner hidden and the
                // button enabled.
                if (request.user != null) {
                    // Only the signed-in account is kept locally.
                    helper.resetDatabase();
                    // The reset comes before the save, so the new user is not wiped with the old
                    // rows.
                    helper.save(request.user);
                    Log.d(getClass().getName(), "Login success.");
                    //设置api授权token
                    FortuneApi.getInstance().setAuthToken(request.user.getAuthToken());
                    Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                    // getCallingActivity is non-null only when this screen was started with
                    // startActivityForResult.
                    if (getCallingActivity() != null) {
                        // Started for a result: go back to the screen that asked for the login.
                        setResult(RESULT_OK);
                    } else {
                        // The running main screen gets this intent and shows its tab anew, with the user.
                        Intent goMain = new Intent(LoginActivity.this, MainActivity.class);
                        goMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(goMain);
                    }
                    // Both branches finish, so the login screen leaves the stack.
                    finish();
                }
            }
        });
        request.setPostFields(params);
        request.execute();
    }
}
