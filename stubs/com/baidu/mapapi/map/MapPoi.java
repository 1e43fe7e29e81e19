// Stand-in for the Baidu Map SDK v2 MapPoi: a point of interest of the base map that was clicked.
package com.baidu.mapapi.map;

public class MapPoi {
	public String strText;
}
