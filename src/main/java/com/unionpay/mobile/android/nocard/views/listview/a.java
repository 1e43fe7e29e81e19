package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

public final class a extends LinearLayout {
	private static final int DEFAULT_ITEM_HEIGHT = com.unionpay.mobile.android.global.a.y;
	private Context context = null;
	private List<com.unionpay.mobile.android.model.c> items = null;
	private ItemAdapter adapter = null;
	private int itemHeight = -1;
	b f = null;
	private Drawable leftDrawable = null;
	private List<Drawable> icons = null;
	private Drawable rightDrawable = null;

	public interface b {
		void a(int pos);

		void b(int pos);
	}

	public a(Context context, List<com.unionpay.mobile.android.model.c> items,
			b listener) {
		super(context);
		this.context = context;
		this.items = items;
		this.f = listener;
		setOrientation(LinearLayout.VERTICAL);
	}

	static String access$2100(a list, int position) {
		// Returns the c() text of the item at position; an out-of-range position throws.
		return list.items.get(position).c();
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
		int size = adapter.getCount();
		// A value of -1 in itemHeight means no custom row height was given, so the default
		// DEFAULT_ITEM_HEIGHT is used.
		int height = itemHeight == -1 ? DEFAULT_ITEM_HEIGHT : itemHeight;
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, height);
		for (int position = 0; position < size; position++) {
			// A new view is built for every row with no recycling, and each one is added under the
			// shared params.
			View group = adapter.getView(position, null, null);
			Drawable normal;
			Drawable pressed;
			group.setOnClickListener(new com.unionpay.mobile.android.nocard.views.listview.b(this));
			addView(group, params);
			// A single row gets its own background pair from d.a; otherwise first, last and middle
			// rows get different d.b variants. Each row holds two drawables, normal and pressed,
			// combined by d.a(normal, pressed).
			if (size == 1) {
				normal = com.unionpay.mobile.android.utils.d.a(true);
				pressed = com.unionpay.mobile.android.utils.d.a(false);
			} else if (position == 0) {
				normal = com.unionpay.mobile.android.utils.d.b(-787971, 3);
				pressed = com.unionpay.mobile.android.utils.d.b(-12607521, 3);
			} else if (position == size - 1) {
				normal = com.unionpay.mobile.android.utils.d.b(-787971, 12);
				pressed = com.unionpay.mobile.android.utils.d.b(-12607521, 12);
			} else {
				normal = com.unionpay.mobile.android.utils.d.b(-787971, 0);
				pressed = com.unionpay.mobile.android.utils.d.b(-12607521, 0);
			}

			group.setBackgroundDrawable(com.unionpay.mobile.android.utils.d.a(normal, pressed));
		}
	}

	public final void a(List<Drawable> drawables) {
		leftDrawable = null;
		// Only the list of drawables is kept; leftDrawable and rightDrawable are reset, so rows are
		// built with null for those.
		this.icons = drawables;
		rightDrawable = null;
	}

	public final void b() {
		// The adapter is created lazily, so a() must not run before b(), or adapter is null.
		if (adapter == null) {
			adapter = new ItemAdapter();
		}
		a();
	}

	final class ItemAdapter extends BaseAdapter {

		private ItemAdapter() {
		}

		@Override
		public final int getCount() {
			// A null or empty list gives a count of 0.
			return a.this.items != null && a.this.items.size() > 0 ? a.this.items.size() : 0;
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
				Drawable drawable = a.this.items.get(position).d() == 0 && a.this.icons != null ? a.this.icons
						.get(0) : null;
				itemView = new d(a.this.context, a.this.leftDrawable, drawable,
						a.this.rightDrawable);
				itemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				view = itemView;
			} else {
				itemView = (d) view;
			}
			// Stores the position so the click forwarders can read it back from the view.
			view.setTag(Integer.valueOf(position));
			itemView.a(a.this.items.get(position).c());
			itemView.a(new c(this));
			itemView.a(position);
			return view;
		}

	}

}
