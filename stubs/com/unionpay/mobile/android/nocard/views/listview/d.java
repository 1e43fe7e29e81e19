// Stand-in for the UnionPay payment plugin's list row view (listview.d): left image, icon, text and
// a right-hand action image in one horizontal row.
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class d extends LinearLayout {
	private final TextView text;
	private final ImageView action;

	public d(Context context, Drawable left, Drawable icon, Drawable right) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		if (left != null) {
			addView(image(context, left));
		}
		if (icon != null) {
			addView(image(context, icon));
		}
		text = new TextView(context);
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		action = image(context, right);
		addView(action);
	}

	private static ImageView image(Context context, Drawable drawable) {
		ImageView view = new ImageView(context);
		view.setImageDrawable(drawable);
		return view;
	}

	public void a(String s) {
		text.setText(s);
	}

	public void a(View.OnClickListener listener) {
		action.setOnClickListener(listener);
	}

	/** The row's position, carried by the action view for its click listener. */
	public void a(int position) {
		action.setTag(Integer.valueOf(position));
	}
}
