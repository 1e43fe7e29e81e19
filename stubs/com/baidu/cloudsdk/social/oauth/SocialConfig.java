// Stand-in for the Baidu cloudsdk SocialConfig: the app's client ids (API keys) per social medium,
// read from the application's manifest meta-data.
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.cloudsdk.social.core.MediaType;

/**
 * The client id of a medium is the application meta-data {@code com.baidu.social.CLIENT_ID_<MEDIUM>}
 * (e.g. com.baidu.social.CLIENT_ID_BAIDU); a medium without one has no client id (null).
 */
public class SocialConfig {
	public static final String CLIENT_ID_META_PREFIX = "com.baidu.social.CLIENT_ID_";

	private static SocialConfig instance;

	private final Context context;

	private SocialConfig(Context context) {
		this.context = context;
	}

	public static synchronized SocialConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SocialConfig(context.getApplicationContext());
		}
		return instance;
	}

	public String getClientId(MediaType mediaType) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null) {
				return null;
			}
			Object value = meta.get(CLIENT_ID_META_PREFIX + mediaType.name());
			return value != null ? value.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
