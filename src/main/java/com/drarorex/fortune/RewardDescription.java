/*
 * Static rules page: sets its text from a string resource, wires the back button and joins the
 * application's activity stack.
 */
package com.drarorex.fortune;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import roboguice.inject.InjectView;

/**
 * 兑奖规则: the reward and redemption rules page.
 */
public class RewardDescription extends BaseFragmentActivity {

    @InjectView(R.id.btn_back)
    private ImageView mBack;

    @InjectView(R.id.reward_note)
    private TextView mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_description);

        mNote.setText(R.string.exchange_note);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Joining the stack lets the application's exit close this page along with the others.
        addActivity(this);
    }
}
