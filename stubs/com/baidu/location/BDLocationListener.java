// Stand-in for the Baidu Location SDK (locSDK 3.x) BDLocationListener: receives the fixes a
// LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
