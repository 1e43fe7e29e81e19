// Stand-in for the Baidu Map SDK v2 MKMapViewListener: map view events (the four of the SDK
// generation the app was written against).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onMapAnimationFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap bitmap);
}
