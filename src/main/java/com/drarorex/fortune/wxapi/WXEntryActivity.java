/*
 * Handles incoming intents exactly as the share activity it extends does.
 */
package com.drarorex.fortune.wxapi;

import com.baidu.cloudsdk.social.share.handler.WeixinShareActivity;

public class WXEntryActivity extends WeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}
}
