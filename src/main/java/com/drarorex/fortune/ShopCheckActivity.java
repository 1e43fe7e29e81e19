/*
 * Checks an order at a shop using a security code. onCreate reads the Order passed in by the
 * launching intent, registers on FortuneBus and wires the back and submit buttons. attemptCheck
 * requires a non-empty code, then check sends it for the order's server id. On success, a dialog
 * offers to start GameActivity now or later. The caller receives RESULT_OK in three cases: the
 * user chooses later, the game returns a result other than canceled, or a positive GameResultEvent
 * arrives on the bus. The bus registration lasts until onDestroy.
 */
package com.drarorex.fortune;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.event.GameResultEvent;
import com.drarorex.fortune.models.Order;
import com.drarorex.fortune.requests.ShopCheckRequest;
import com.drarorex.fortune.utils.FortuneUtils;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Properties;

import roboguice.inject.InjectView;

public class ShopCheckActivity extends BaseFragmentActivity {

    /**
     * Request code for starting GameActivity, matched again in onActivityResult.
     */
    public static final int GAME = 1;

    @InjectView(R.id.btn_back)
    private ImageView mBack;

    @InjectView(R.id.loading)
    private ProgressBar spinner;

    ///验证码
    @InjectView(R.id.security_code)
    private EditText mSecurityCode;

    //提交按钮
    @InjectView(R.id.btn_ok)
    private TextView mSubmit;

    private String securityCode;

    /**
     * Kept in a field because the error callback reads errorsList from it.
     */
    private ShopCheckRequest request;

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_check);
        // Registered on the bus until onDestroy so GameResultHandle receives game results.
        FortuneBus.main.register(this);
        // The launching intent must carry this extra; without any extras, getExtras() returns null
        // and this line throws.
        order = (Order)getIntent().getExtras().get("com.sportsexp.fortune.android.extra.COUPON");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptCheck();
            }
        });
        MobclickAgent.onEvent(this,"shopcheck");
        addActivity(this);
    }


    public void attemptCheck() {
        mSecurityCode.setError(null);

        securityCode = mSecurityCode.getText().toString();

        // There is only one check, so focusView is mSecurityCode whenever cancel is true.
        boolean cancel = false;
        View focusView = null;


        // Only an empty string is rejected; a code of spaces passes.
        if (TextUtils.isEmpty(securityCode)) {
            mSecurityCode.setError(getString(R.string.error_field_required));
            focusView = mSecurityCode;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the check and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            check(securityCode);
        }
    }

    public void check(String securityCode) {
        spinner.setVisibility(View.VISIBLE);
        Properties properties = new Properties();
        properties.put("key", securityCode);
        // The PATCH verb is sent as a _method form field next to the code.
        properties.put("_method", "PATCH");

        request = new ShopCheckRequest(order.getServerId(), new RequestListener<ShopCheckRequest>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is read from the request held in the field, not from a callback
                // parameter.
                List<String> errorsList = request.errorsList;
                // Failures with no server error list show the kind of failure instead.
                if (errorsList != null && errorsList.size() > 0) {
                    // Only the first server message is shown; with ["code used", "expired"] the
                    // toast reads "code used".
                    String msg = errorsList.get(0);
                    Toast.makeText(ShopCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                    Log.d(getClass().getName(), msg);
                } else {
                    Toast.makeText(ShopCheckActivity.this, FortuneUtils.parsingVolleyError(error),
                            Toast.LENGTH_SHORT).show();
                }
                // The spinner is hidden after either toast branch.
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ShopCheckRequest request) {
                spinner.setVisibility(View.GONE);
                Toast.makeText(ShopCheckActivity.this,getResources().getString(R.string.check_success),Toast.LENGTH_SHORT).show();
                Dialog dialog = new AlertDialog.Builder(ShopCheckActivity.this)
                        .setTitle("恭喜您")
                        .setMessage("验证成功，恭喜您获得抢福星游戏资格，是否立即抢福星？")
                        .setPositiveButton("现在玩", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(ShopCheckActivity.this,GameActivity.class);
                                // The verified order is handed to the game under the LOTTO extra
                                // key.
                                intent.putExtra("com.sportsexp.fortune.android.extra.LOTTO",order);
                                // Starting for a result with GAME lets onActivityResult close this
                                // screen once the game ends.
                                startActivityForResult(intent,GAME);
                            }
                        })
                        .setNegativeButton("稍候玩", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Playing later still reports success, because the code has
                                // already been verified.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
        request.setPostFields(properties);
        request.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any GAME result other than RESULT_CANCELED closes this screen with RESULT_OK; a canceled
        // game leaves it open.
        if(resultCode != RESULT_CANCELED ) {
            switch (requestCode) {
                case GAME:
                    setResult(RESULT_OK);
                    finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register call in onCreate, so the bus stops delivering
        // events to the destroyed activity.
        FortuneBus.main.unregister(this);
        super.onDestroy();
    }

    /**
     * Otto calls this for each GameResultEvent posted on the main bus; only a non-null event whose
     * isResult is true closes the screen with RESULT_OK.
     */
    @Subscribe
    public void GameResultHandle(GameResultEvent event) {
        if (event != null && event.isResult()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
