// Stand-in for the UnionPay payment plugin's drawable helpers (com.unionpay.mobile.android.utils.d):
// rounded row backgrounds and their normal/pressed pairs.
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public final class d {
	/** Corner flags: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left. */
	private static final int ALL_CORNERS = 15;
	private static final float CORNER_RADIUS = 10f;
	private static final int NORMAL_COLOR = 0xFFF3F9FD;
	private static final int PRESSED_COLOR = 0xFF3F9FDF;

	private d() {
	}

	/** The background of a list's only row, all corners rounded: normal (true) or pressed (false). */
	public static Drawable a(boolean normal) {
		return b(normal ? NORMAL_COLOR : PRESSED_COLOR, ALL_CORNERS);
	}

	/** A filled background of the colour, rounded at the corners the flags name. */
	public static Drawable b(int color, int corners) {
		float tl = (corners & 1) != 0 ? CORNER_RADIUS : 0f;
		float tr = (corners & 2) != 0 ? CORNER_RADIUS : 0f;
		float br = (corners & 4) != 0 ? CORNER_RADIUS : 0f;
		float bl = (corners & 8) != 0 ? CORNER_RADIUS : 0f;
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
		return drawable;
	}

	/** A background showing pressed while pressed and normal otherwise. */
	public static Drawable a(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		return states;
	}
}
