package com.drarorex.fortune;

import android.app.Activity;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

/**
 * Base of the app's screens: RoboGuice view injection on a Sherlock fragment activity, the
 * application's activity stack (used by FortuneApplication.exitApplication) and the foreground
 * flag kept by FortuneApplication.
 */
public class BaseFragmentActivity extends RoboSherlockFragmentActivity {

    /**
     * 添加到Activity栈中
     */
    public void addActivity(Activity activity) {
        // The contains check stops a screen that calls addActivity twice from being listed twice,
        // so exitApplication reaches each screen once.
        if (!FortuneApplication.activityList.contains(activity)) {
            FortuneApplication.activityList.add(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen built on this class reports resume and pause, so the application's
        // foreground flag follows whichever one is in front.
        FortuneApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FortuneApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen leaves the stack, so exitApplication only walks live activities.
        FortuneApplication.activityList.remove(this);
        super.onDestroy();
    }
}
