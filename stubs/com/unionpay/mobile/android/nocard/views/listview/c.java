// Stand-in for the UnionPay payment plugin's row action forwarder (listview.c): a click on a row's
// action goes to the list's listener as b(position).
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;
import android.view.ViewParent;
import android.widget.BaseAdapter;

public final class c implements View.OnClickListener {
	private final BaseAdapter adapter;

	public c(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/** The clicked action view carries its row's position as tag; the list is its ancestor. */
	@Override
	public void onClick(View view) {
		ViewParent parent = view.getParent();
		while (parent != null && !(parent instanceof a)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			a.access$2600((a) parent, view);
		}
	}
}
