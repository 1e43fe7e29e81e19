// Stand-in for the Baidu cloudsdk ShareContent: what is shared (title, text, link, image and,
// when asked for, the location).
package com.baidu.cloudsdk.social.share;

import android.graphics.Bitmap;
import android.location.Location;

public class ShareContent {
	private String title;
	private String content;
	private String linkUrl;
	private Bitmap imageData;

	public ShareContent(String title, String content, String linkUrl) {
		this.title = title;
		this.content = content;
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public Bitmap getImageData() {
		return imageData;
	}

	public ShareContent setImageData(Bitmap imageData) {
		this.imageData = imageData;
		return this;
	}

	/**
	 * Whether the location is attached to the share (the SDK spells the setter this way); no share
	 * leaves the device here, so neither this nor the location is kept.
	 */
	public ShareContent setNeedLoacation(boolean needLocation) {
		return this;
	}

	public ShareContent setLocation(Location location) {
		return this;
	}
}
