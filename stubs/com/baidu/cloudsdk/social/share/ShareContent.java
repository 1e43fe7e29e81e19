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
	private boolean needLocation;
	private Location location;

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

	/** Whether the location is attached to the share (the SDK spells the setter this way). */
	public ShareContent setNeedLoacation(boolean needLocation) {
		this.needLocation = needLocation;
		return this;
	}

	public boolean isNeedLocation() {
		return needLocation;
	}

	public ShareContent setLocation(Location location) {
		this.location = location;
		return this;
	}

	/** The location, or null when it was not asked for. */
	public Location getLocation() {
		return needLocation ? location : null;
	}
}
