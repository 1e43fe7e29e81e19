/*
 * Shows the about menu and routes its taps. The activity itself is the single click listener for
 * the back button and both entries, and onClick dispatches on the view id. The about entry opens
 * AboutUsActivityDetail and the feedback entry opens AboutFeedback. Both use
 * FLAG_ACTIVITY_CLEAR_TOP, so an instance already on the back stack is brought forward instead of
 * another copy being stacked.
 */
package com.drarorex.fortune;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

public class AboutUsActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    @InjectView(R.id.btn_back)
    private ImageView mBack;
    @InjectView(R.id.about_us)
    private View aboutUs;
    @InjectView(R.id.about_feedback)
    private View aboutFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        mBack.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        aboutFeedback.setOnClickListener(this);

        MobclickAgent.onEvent(this, "aboutUs");
        addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.about_us:
                Intent goAbout = new Intent(this, AboutUsActivityDetail.class);
                goAbout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goAbout);
                break;
            case R.id.about_feedback:
                Intent feedbakc = new Intent(this, AboutFeedback.class);
                feedbakc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(feedbakc);
                break;
            // Ids other than the three registered views fall through and do nothing.
            default:
                break;
        }
    }
}
