// Stand-in for the UnionPay payment plugin's list item model (com.unionpay.mobile.android.model.c):
// a row's text and its type.
package com.unionpay.mobile.android.model;

public interface c {
	/** The text the row shows. */
	String c();

	/** The row type; type 0 rows show the list's first icon. */
	int d();
}
