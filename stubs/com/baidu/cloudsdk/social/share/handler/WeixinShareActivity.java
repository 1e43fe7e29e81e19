// Stand-in for the Baidu cloudsdk WeixinShareActivity: the entry WeChat calls back after a share;
// it handles the incoming intent and closes.
package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WeixinShareActivity extends Activity {
	private static final String TAG = "WeixinShareActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/**
	 * Handles the response WeChat delivers in the intent; returns whether there was one. No WeChat
	 * app is reached here, so a response is only logged.
	 */
	protected boolean handleIntent() {
		Intent intent = getIntent();
		if (intent == null || intent.getExtras() == null || intent.getExtras().isEmpty()) {
			return false;
		}
		Log.i(TAG, "WeChat response " + intent.getExtras());
		return true;
	}
}
