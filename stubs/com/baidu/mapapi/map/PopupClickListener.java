// Stand-in for the Baidu Map SDK v2 PopupClickListener: a click on a shown popup, with the index
// of the clicked part (0 left, 1 middle, 2 right).
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
