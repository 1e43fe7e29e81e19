// Stand-in for the Baidu Map SDK v2 PopupOverlay: a bubble shown above a map position, made of up
// to three bitmaps joined side by side; clicks on it go to its PopupClickListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap image;
	private int[] partWidths;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		if (mapView != null) {
			mapView.addPopup(this);
		}
	}

	/**
	 * Shows the bitmaps joined left to right, centred above point and raised by yOffset pixels.
	 * When any bitmap is missing nothing can be joined, and nothing is shown.
	 */
	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		hidePop();
		if (bitmaps == null || bitmaps.length == 0 || point == null) {
			return;
		}
		int width = 0;
		int height = 0;
		int[] widths = new int[bitmaps.length];
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] == null) {
				return;
			}
			widths[i] = bitmaps[i].getWidth();
			width += widths[i];
			height = Math.max(height, bitmaps[i].getHeight());
		}
		if (width <= 0 || height <= 0) {
			return;
		}
		Bitmap joined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(joined);
		int left = 0;
		for (Bitmap b : bitmaps) {
			canvas.drawBitmap(b, left, 0, null);
			left += b.getWidth();
		}
		this.image = joined;
		this.partWidths = widths;
		this.point = point;
		this.yOffset = yOffset;
		if (mapView != null) {
			mapView.invalidate();
		}
	}

	public void hidePop() {
		if (image == null) {
			return;
		}
		image = null;
		partWidths = null;
		point = null;
		if (mapView != null) {
			mapView.invalidate();
		}
	}

	public boolean isShowing() {
		return image != null;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		if (image != null) {
			Rect r = bounds(view);
			canvas.drawBitmap(image, r.left, r.top, null);
		}
	}

	@Override
	boolean dispatchTap(MapView view, int x, int y, GeoPoint tapped) {
		if (image == null) {
			return false;
		}
		Rect r = bounds(view);
		if (!r.contains(x, y)) {
			return false;
		}
		int index = 0;
		int right = r.left;
		for (int i = 0; i < partWidths.length; i++) {
			right += partWidths[i];
			if (x < right) {
				index = i;
				break;
			}
		}
		if (listener != null) {
			listener.onClickedPopup(index);
		}
		return true;
	}

	private Rect bounds(MapView view) {
		Point p = view.getProjection().toPixels(point, null);
		int left = p.x - image.getWidth() / 2;
		int bottom = p.y - yOffset;
		return new Rect(left, bottom - image.getHeight(), left + image.getWidth(), bottom);
	}
}
