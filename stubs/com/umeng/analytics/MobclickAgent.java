// Stand-in for Umeng analytics' MobclickAgent: events are written to the Android log instead of
// being sent to the analytics service.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debugMode;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onEvent(Context context, String eventId) {
		log(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log(context, eventId, label);
	}

	private static void log(Context context, String eventId, String label) {
		StringBuilder sb = new StringBuilder("event ").append(eventId);
		if (label != null) {
			sb.append(" label=").append(label);
		}
		if (debugMode && context != null) {
			sb.append(" from ").append(context.getClass().getName());
		}
		Log.i(TAG, sb.toString());
	}
}
