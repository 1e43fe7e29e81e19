// Stand-in for the Baidu Map SDK v2 ItemizedOverlay: a layer of markers; a tap on a marker calls
// onTap(index), a tap elsewhere on the map calls onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Hit box edge, in pixels, for a marker drawable that has no size of its own. */
	private static final int DEFAULT_MARKER_SIZE = 32;

	private final Drawable defaultMarker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	/** Adds an item; it is drawn once the map view is refreshed. */
	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public final OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** Called when the marker of the item at index is tapped; true consumes the tap. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called for a tap on the map that hit none of this overlay's markers; true consumes it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		Projection projection = view.getProjection();
		for (OverlayItem item : items) {
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			marker.setBounds(markerBounds(projection, item, marker));
			marker.draw(canvas);
		}
	}

	@Override
	boolean dispatchTap(MapView view, int x, int y, GeoPoint point) {
		Projection projection = view.getProjection();
		// Later items are drawn on top, so they are hit first.
		for (int i = items.size() - 1; i >= 0; i--) {
			OverlayItem item = items.get(i);
			if (item.getPoint() == null) {
				continue;
			}
			if (markerBounds(projection, item, markerOf(item)).contains(x, y)) {
				return onTap(i);
			}
		}
		return onTap(point, view);
	}

	private Drawable markerOf(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	/** The marker stands on its point: centred horizontally, its bottom edge at the point. */
	private Rect markerBounds(Projection projection, OverlayItem item, Drawable marker) {
		Point p = projection.toPixels(item.getPoint(), null);
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DEFAULT_MARKER_SIZE;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DEFAULT_MARKER_SIZE;
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}
}
