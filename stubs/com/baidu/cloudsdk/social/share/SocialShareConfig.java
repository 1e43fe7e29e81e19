// Stand-in for the Baidu cloudsdk SocialShareConfig: which media the share menu offers.
package com.baidu.cloudsdk.social.share;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocialShareConfig {
	private static SocialShareConfig instance;

	private List<MediaType> supportedMediaTypes = new ArrayList<MediaType>(Arrays.asList(MediaType.values()));

	private SocialShareConfig() {
	}

	public static synchronized SocialShareConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SocialShareConfig();
		}
		return instance;
	}

	public void setSupportedMediaTypes(List<MediaType> types) {
		supportedMediaTypes = types != null ? new ArrayList<MediaType>(types) : new ArrayList<MediaType>();
	}

	public List<MediaType> getSupportedMediaTypes() {
		return Collections.unmodifiableList(supportedMediaTypes);
	}
}
