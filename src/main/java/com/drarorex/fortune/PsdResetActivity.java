/*
 * Lets the signed-in user change their password. onCreate wires the back and OK buttons to
 * onClick, looks up the current user through UserService and logs an analytics event. attemptReset
 * copies the three fields into member strings and checks them. Only when every check passes does
 * it call udpate, which posts the old and new passwords in a request tied to the current user's
 * id. The request callbacks hide the spinner, then either show a failure toast or show a success
 * toast and leave the screen.
 */
package com.drarorex.fortune;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.requests.PsdResetRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.DatabaseHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

import roboguice.inject.InjectView;

public class PsdResetActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Set once in onCreate; udpate reads its id to address the request, so a submit depends on
     * onCreate having run.
     */
    private User user;
    private UserService userService;

    @InjectView(R.id.loading)
    ProgressBar spinner;

    //返回按钮
    @InjectView(R.id.btn_back)
    ImageView mBack;

    //旧密码
    @InjectView(R.id.psd_old)
    EditText mPsdOld;

    //新密码
    @InjectView(R.id.psd_new)
    EditText mPsdNew;

    //确认密码
    @InjectView(R.id.psd_confirm)
    EditText mConfirm;

    //提交按钮
    @InjectView(R.id.btn_ok)
    Button btnOk;

    /**
     * Snapshots of the three fields, refreshed by attemptReset on every submit.
     */
    private String psdOld;
    private String psdNew;
    private String psdConfim;

    private DatabaseHelper helper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psd_reset);

        mBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        userService = UserService.getInstance(this);
        // The id of this user is what udpate later passes to PsdResetRequest.
        user = userService.currentUser();
        helper = DatabaseHelper.getHelper();
        MobclickAgent.onEvent(this,"psdReset");
        addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                attemptReset();
                break;
        }
    }

    //验证用户输入
    public void attemptReset() {
        // Earlier errors are cleared first, so only the problems found on this attempt stay
        // marked.
        mPsdOld.setError(null);
        mPsdNew.setError(null);
        mConfirm.setError(null);

        psdOld = mPsdOld.getText().toString();
        psdNew = mPsdNew.getText().toString();
        psdConfim = mConfirm.getText().toString();

        // Each failing check overwrites focusView, so the last failing field in the order old,
        // new, confirm gets focus. Example: an empty old password and a 4-character new one leave
        // focus on the new-password field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid old password.
        if (TextUtils.isEmpty(psdOld)) {
            mPsdOld.setError(getString(R.string.error_field_required));
            focusView = mPsdOld;
            cancel = true;
        } else if (psdOld.length() < 6) {
            mPsdOld.setError(getString(R.string.error_invalid_password));
            focusView = mPsdOld;
            cancel = true;
        }

        // Check for a valid new password.
        if (TextUtils.isEmpty(psdNew)) {
            mPsdNew.setError(getString(R.string.error_field_required));
            focusView = mPsdNew;
            cancel = true;
        } else if (psdNew.length() < 6) {
            mPsdNew.setError(getString(R.string.error_invalid_password));
            focusView = mPsdNew;
            cancel = true;
        }

        if (TextUtils.isEmpty(psdConfim)) {
            mConfirm.setError(getString(R.string.error_field_required));
            focusView = mConfirm;
            cancel = true;
        } else if (!psdConfim.equals(psdNew)) {
            mConfirm.setError(getString(R.string.error_invalid_password_confirm));
            focusView = mConfirm;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't attempt the reset and focus a
            // form field with an error.
            focusView.requestFocus();
        } else {
            spinner.setVisibility(View.VISIBLE);
            // 验证通过，提交密码修改
            udpate(psdNew, psdOld);
        }
    }

    // 发送修改密码请求
    public void udpate(String psdNew, String psdOld) {
        // The keys are the form field names posted to the server: current_password carries the old
        // value and password carries the new one.
        Properties properties = new Properties();
        properties.put("current_password", psdOld);
        properties.put("password", psdNew);

        PsdResetRequest request = new PsdResetRequest(new RequestListener<PsdResetRequest>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                spinner.setVisibility(View.GONE);
                // The log falls back to the user-facing failure text when the Volley error carries
                // no message.
                Log.d(getClass().getName(), volleyError.getMessage() == null ? "密码修改失败，请重试！" : volleyError.getMessage());
                Toast.makeText(PsdResetActivity.this, "密码修改失败，请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(PsdResetRequest request) {
                spinner.setVisibility(View.GONE);
                Log.d(getClass().getName(), "Login success.");
                Toast.makeText(PsdResetActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
                onBackPressed();
                finish();
            }
        }, String.valueOf(user.getUserId()));
        request.setPostFields(properties);
        request.execute();
    }
}
