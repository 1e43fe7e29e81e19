// Stand-in for the Baidu Map SDK v2 LocationData: the position data a MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {
}
