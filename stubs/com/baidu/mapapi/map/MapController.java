// Stand-in for the Baidu Map SDK v2 MapController: moves and zooms its MapView (centre, zoom level,
// whether popups and map points take clicks).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12f;
	private boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within the levels the map has; returns the level now in force. */
	public float setZoom(float zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		if (point == null) {
			return;
		}
		center = point;
		mapView.invalidate();
		mapView.notifyMoveFinish();
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	GeoPoint getCenter() {
		return center;
	}

	float getZoom() {
		return zoom;
	}

	boolean isClickEnabled() {
		return clickEnabled;
	}
}
