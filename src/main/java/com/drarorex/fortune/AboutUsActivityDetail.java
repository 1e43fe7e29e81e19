/*
 * Shows the about page by loading a fixed web address into a WebView, with a back button that
 * returns to the previous screen. Opening the screen also records an analytics event.
 */
package com.drarorex.fortune;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

public class AboutUsActivityDetail extends BaseFragmentActivity {
	@InjectView(R.id.btn_back)
	private ImageView mBack;

	@InjectView(R.id.web_view)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_detail);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView.loadUrl("http://www.app.example/about.html");
		MobclickAgent.onEvent(this, "aboutUsDetail");
		addActivity(this);
	}
}
