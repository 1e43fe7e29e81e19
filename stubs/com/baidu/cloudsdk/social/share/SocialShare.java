// Stand-in for the Baidu cloudsdk SocialShare: keeps what it is asked to share and answers the
// listener as completed; no share menu or social service is reached.
package com.baidu.cloudsdk.social.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.baidu.cloudsdk.IBaiduListener;

public class SocialShare {
	private static final String TAG = "SocialShare";

	public enum UIWidgetStyle {
		DEFAULT
	}

	private static SocialShare instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private ShareContent content;

	private SocialShare() {
	}

	public static synchronized SocialShare getInstance(Context context, String clientId) {
		if (instance == null) {
			instance = new SocialShare();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Shares content: it is kept (see {@link #getContent()}) and the listener is told, on the main
	 * thread, that the share completed.
	 */
	public void show(View parent, ShareContent content, UIWidgetStyle style, final IBaiduListener listener) {
		this.content = content;
		Log.i(TAG, "share " + (content != null ? content.getTitle() + " | " + content.getContent() + " | "
				+ content.getLinkUrl() : null) + " to " + SocialShareConfig.getInstance(context).getSupportedMediaTypes());
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete();
				}
			});
		}
	}

	/** The content of the last share, or null when nothing was shared yet. */
	public ShareContent getContent() {
		return content;
	}
}
