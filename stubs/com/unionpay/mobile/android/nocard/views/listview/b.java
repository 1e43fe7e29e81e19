// Stand-in for the UnionPay payment plugin's row click forwarder (listview.b): a click on a row of
// list a goes to the list's listener as a(position).
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

public final class b implements View.OnClickListener {
	private final a list;

	public b(a list) {
		this.list = list;
	}

	@Override
	public void onClick(View view) {
		a.access$2400(list, view);
	}
}
