// Stand-in for the Baidu Map SDK v2 Overlay: the base of what a MapView draws over the map and
// offers taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	/** Draws this overlay over the map; the map view calls it for each overlay in order. */
	void draw(Canvas canvas, MapView mapView) {
	}

	/**
	 * Offers a tap at pixel (x, y), which is the map position point; returns true when this
	 * overlay consumed it.
	 */
	boolean dispatchTap(MapView mapView, int x, int y, GeoPoint point) {
		return false;
	}
}
