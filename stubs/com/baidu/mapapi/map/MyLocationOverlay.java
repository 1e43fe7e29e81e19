// Stand-in for the Baidu Map SDK v2 MyLocationOverlay: the overlay type for the user's own
// position (the app only declares fields of this type).
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
}
