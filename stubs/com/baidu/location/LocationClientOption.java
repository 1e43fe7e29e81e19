// Stand-in for the Baidu Location SDK (locSDK 3.x) LocationClientOption: how a LocationClient
// locates (GPS, address type, coordinate type, priority, scan interval, cache).
package com.baidu.location;

public final class LocationClientOption {
	private String addrType = "";
	private int scanSpan;

	/** Fixes come from the system properties whatever the source, so GPS use is not kept. */
	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public String getAddrType() {
		return addrType;
	}

	/** Fixes are given in the coordinates of the system properties (bd09ll), so the type is not kept. */
	public void setCoorType(String coorType) {
	}

	/** There is one source of fixes only, so the priority is not kept. */
	public void setPriority(int priority) {
	}

	/** Milliseconds between periodic fixes; below 1000 the client locates once, when started. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/** No fix is cached, so the choice is not kept. */
	public void disableCache(boolean disable) {
	}
}
