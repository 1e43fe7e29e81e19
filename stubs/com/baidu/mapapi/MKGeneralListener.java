// Stand-in for the Baidu Map SDK v2 MKGeneralListener: the engine's network and key
// (permission) results, delivered on the main thread.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
