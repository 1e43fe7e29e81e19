/*
 * Starts password recovery for a mobile number. A tap on OK validates the entered number, shows
 * the spinner and posts it as "mobile" in a FindPswRequest. The request's listener hides the
 * spinner and then shows either a success toast or the first server error. The screen stays open
 * after both outcomes.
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
import com.drarorex.fortune.requests.FindPswRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class PsdBackActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Kept in a field because the error callback reads this request's error list.
     */
    private FindPswRequest request;

    // UI references.
    @InjectView(R.id.btn_back)
    private ImageView mBack;

    @InjectView(R.id.btn_ok)
    private Button button;

    @InjectView(R.id.user_mobile)
    private EditText mMobile;

    @InjectView(R.id.loading)
    private ProgressBar spinner;

    /**
     * matches() needs the whole input to fit: "1", one character from the class, then nine digits,
     * eleven characters in all. "13812345678" passes; "1381234567", which has ten characters,
     * fails.
     */
    private static final Pattern MOBILE_VALIDATION_PATTERN = Pattern
            .compile("1[3,4,5,8]{1}\\d{9}");
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psd_back);

        mBack.setOnClickListener(this);
        button.setOnClickListener(this);
        MobclickAgent.onEvent(this, "psdBack");
        addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                attemptfind();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the entered mobile number and, if valid, requests the password
     * recovery. Otherwise the error is shown on the field.
     */
    public void attemptfind() {
        // Reset errors.
        mMobile.setError(null);

        // Store values at the time of the attempt.
        mobile = mMobile.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid mobile number.
        Matcher matcher = MOBILE_VALIDATION_PATTERN.matcher(mobile);
        // The empty check comes first, so blank input shows the "required" error instead of the
        // "invalid" one.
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
            // There was an error; don't send the request and focus the
            // form field with the error.
            focusView.requestFocus();
        } else {
            spinner.setVisibility(View.VISIBLE);
            findPsw(mobile);
        }
    }

    public void findPsw(String mobile) {

        Properties properties = new Properties();

        // Prepare api arguments
        properties.put("mobile", mobile);

        // The field is assigned before execute, so the error listener finds the request when it
        // reads the errors.
        request = new FindPswRequest(new RequestListener<FindPswRequest>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                spinner.setVisibility(View.GONE);

                List<String> errorsList = request.getErrorsList();
                // Only the first server error is shown. With no errors listed, only the spinner is
                // hidden and the user sees no message.
                if (errorsList != null && errorsList.size() > 0) {
                    String msg = errorsList.get(0);

                    Log.d(getClass().getName(), msg);
                    Toast.makeText(PsdBackActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(FindPswRequest request) {
                spinner.setVisibility(View.GONE);
                Toast.makeText(PsdBackActivity.this,
                        getResources().getString(R.string.findPsw_alert),
                        Toast.LENGTH_SHORT).show();
            }
        });
        request.setPostFields(properties);

        request.execute();
    }
}
