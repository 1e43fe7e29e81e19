// Stand-in for the Baidu Map SDK v2 MapView: a View placed in layouts that keeps its overlays and
// controller, draws the overlays over a plain background and passes taps to them.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	/** No map tiles are drawn; the map area is this plain colour. */
	private static final int MAP_BACKGROUND = Color.rgb(0xEA, 0xE6, 0xDE);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MapProjection();
	private MKMapViewListener listener;
	private boolean paused;
	private boolean destroyed;
	private float downX;
	private float downY;

	/** Layouts declare the map view; inflation creates it with this constructor. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No zoom controls are drawn, so the setting is not kept. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	/** Redraws the map with its overlays' current items. */
	public void refresh() {
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void destroy() {
		destroyed = true;
		overlays.clear();
		popups.clear();
		listener = null;
	}

	void addPopup(PopupOverlay popup) {
		if (!popups.contains(popup)) {
			popups.add(popup);
		}
	}

	void notifyMoveFinish() {
		if (listener != null && !destroyed) {
			listener.onMapMoveFinish();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(MAP_BACKGROUND);
		if (destroyed || paused) {
			return;
		}
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
		for (PopupOverlay popup : new ArrayList<PopupOverlay>(popups)) {
			popup.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (destroyed || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
					performClick();
					dispatchTap((int) event.getX(), (int) event.getY());
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * A tap goes first to a shown popup (when clicks are enabled), then to the overlays from the
	 * top one down, until one consumes it.
	 */
	private boolean dispatchTap(int x, int y) {
		GeoPoint point = projection.fromPixels(x, y);
		if (controller.isClickEnabled()) {
			for (PopupOverlay popup : new ArrayList<PopupOverlay>(popups)) {
				if (popup.dispatchTap(this, x, y, point)) {
					return true;
				}
			}
		}
		List<Overlay> current = new ArrayList<Overlay>(overlays);
		for (int i = current.size() - 1; i >= 0; i--) {
			if (current.get(i).dispatchTap(this, x, y, point)) {
				return true;
			}
		}
		return false;
	}

	/** Plate carree projection around the controller's centre at 256 * 2^zoom pixels per 360 degrees. */
	private class MapProjection implements Projection {

		private double pixelsPerDegree() {
			return 256.0 * Math.pow(2, controller.getZoom()) / 360.0;
		}

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			GeoPoint c = controller.getCenter();
			double scale = pixelsPerDegree();
			double dx = (in.getLongitudeE6() - c.getLongitudeE6()) / 1e6 * scale;
			double dy = (in.getLatitudeE6() - c.getLatitudeE6()) / 1e6 * scale;
			out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 - dy));
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			GeoPoint c = controller.getCenter();
			double scale = pixelsPerDegree();
			double lng = c.getLongitudeE6() / 1e6 + (x - getWidth() / 2.0) / scale;
			double lat = c.getLatitudeE6() / 1e6 - (y - getHeight() / 2.0) / scale;
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
		}
	}
}
