package com.drarorex.fortune.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bitmap helpers for thumbnails, map markers and map pop-ups.
 */
public class ImageUtil {

	/**
	 * Crops the centre square of the bitmap to a circle; outside the circle is transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// Centre square: a 100x60 bitmap gives size 60, left 20, top 0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		RectF oval = new RectF(dst);

		// Clears to transparent so everything outside the oval stays empty.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(oval, paint);
		// SRC_IN keeps the bitmap only where the oval was already drawn, so the oval must come
		// first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Scales the bitmap to width x height pixels and wraps it in a drawable of that size.
	 */
	public static Drawable resizeImage(Bitmap bitmap, int width, int height) {
		// Width and height must be above 0, or createScaledBitmap throws.
		Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// With the screen density on both bitmap and resources, the drawable's intrinsic size
		// stays width x height pixels.
		resized.setDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
		return new BitmapDrawable(Resources.getSystem(), resized);
	}

	/**
	 * Draws a view that is not attached to a window (e.g. freshly inflated) into a bitmap of its
	 * measured size.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED lets the view take the size it wants; layout must follow measure, or draw
		// has zero bounds.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		view.layout(0, 0, width, height);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
