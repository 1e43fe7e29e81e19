// Stand-in for the UnionPay payment plugin's global constants holder (com.unionpay.mobile.android.global.a):
// only the default list row height that nocard/views/listview/a reads.
package com.unionpay.mobile.android.global;

import android.view.ViewGroup;

public final class a {
	/** Default list row height: rows take the height of their content. */
	public static int y = ViewGroup.LayoutParams.WRAP_CONTENT;

	private a() {
	}
}
