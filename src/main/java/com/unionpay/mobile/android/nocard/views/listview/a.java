package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

public final class a extends LinearLayout {
	private static final int a_3 = com.unionpay.mobile.android.global.a.y;
	private Context b = null;
	private List<com.unionpay.mobile.android.model.c> c = null;
	private a_2 d_2 = null;
	private int e = -1;
	b f = null;
	private Drawable g = null;
	private List<Drawable> h = null;
	private Drawable i = null;

	public interface b {
		void a(int pos);

		void b(int pos);
	}

	public a(Context context, List<com.unionpay.mobile.android.model.c> items,
			b listener) {
		super(context);
		this.b = context;
		this.c = items;
		this.f = listener;
		setOrientation(LinearLayout.VERTICAL);
	}

	static String access$2100(a list, int position) {
		// Returns the c() text of the item at position; an out-of-range position throws.
		return list.c.get(position).c();
	}

	// Forwards a click on the item whose position is stored in the view tag
	static void access$2400(a list, View view) {
		if (list.f != null) {
			// The tag is the Integer position set in getView; a view without that tag would throw
			// here.
			list.f.a((Integer) view.getTag());
		}
	}

	static void access$2600(a list, View view) {
		if (list.f != null) {
			list.f.b((Integer) view.getTag());
		}
	}

	public final void a() {
		removeAllViews();
		int size = d_2.getCount();
		// A value of -1 in e means no custom row height was given, so the default a_3 is used.
		int height = e == -1 ? a_3 : e;
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, height);
		for (int position = 0; position < size; position++) {
			// A new view is built for every row with no recycling, and each one is added under the
			// shared params.
			View group = d_2.getView(position, null, null);
			Drawable d1;
			Drawable d2;
			group.setOnClickListener(new com.unionpay.mobile.android.nocard.views.listview.b(this));
			addView(group, params);
			// A single row gets its own background pair from d.a; otherwise first, last and middle
			// rows get different d.b variants. Each row holds two drawables, d1 and d2, combined
			// by d.a(d1, d2).
			if (size == 1) {
				d1 = com.unionpay.mobile.android.utils.d.a(true);
				d2 = com.unionpay.mobile.android.utils.d.a(false);
			} else if (position == 0) {
				d1 = com.unionpay.mobile.android.utils.d.b(-787971, 3);
				d2 = com.unionpay.mobile.android.utils.d.b(-12607521, 3);
			} else if (position == size - 1) {
				d1 = com.unionpay.mobile.android.utils.d.b(-787971, 12);
				d2 = com.unionpay.mobile.android.utils.d.b(-12607521, 12);
			} else {
				d1 = com.unionpay.mobile.android.utils.d.b(-787971, 0);
				d2 = com.unionpay.mobile.android.utils.d.b(-12607521, 0);
			}

			group.setBackgroundDrawable(com.unionpay.mobile.android.utils.d.a(d1, d2));
		}
	}

	public final void a(List<Drawable> drawables) {
		g = null;
		// Only the list of drawables is kept; g and i are reset, so rows are built with null for
		// those.
		this.h = drawables;
		i = null;
	}

	public final void b() {
		// The adapter is created lazily, so a() must not run before b(), or d_2 is null.
		if (d_2 == null) {
			d_2 = new a_2();
		}
		a();
	}

	final class a_2 extends BaseAdapter {

		private a_2() {
		}

		@Override
		public final int getCount() {
			// A null or empty list gives a count of 0.
			return a.this.c != null && a.this.c.size() > 0 ? a.this.c.size() : 0;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			if (parent != null) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			View view = convertView;
			d itemView = null;
			if (view == null) {
				// Only items whose d() is 0 get the first drawable, and only when a list of
				// drawables has been set.
				Drawable drawable = a.this.c.get(position).d() == 0 && a.this.h != null ? a.this.h
						.get(0) : null;
				itemView = new d(a.this.b, a.this.g, drawable,
						a.this.i);
				itemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				view = itemView;
			} else {
				itemView = (d) view;
			}
			// Stores the position so the click forwarders can read it back from the view.
			view.setTag(Integer.valueOf(position));
			itemView.a(a.this.c.get(position).c());
			itemView.a(new c(this));
			itemView.a(position);
			return view;
		}

	}

}
