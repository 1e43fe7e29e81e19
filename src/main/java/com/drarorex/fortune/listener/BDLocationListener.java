/*
 * Receives location fixes from the Baidu location SDK and copies each fix's latitude and longitude
 * into the UserService given at construction, where other code reads the current position.
 */
package com.drarorex.fortune.listener;

import com.baidu.location.BDLocation;
import com.drarorex.fortune.service.UserService;

public class BDLocationListener implements com.baidu.location.BDLocationListener{
    private UserService userService;
    public BDLocationListener(UserService userService) {
        this.userService = userService;
    }
        @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // A null fix is skipped, so the last stored coordinates stay in place.
        if (bdLocation != null) {
            userService.setCurrentLat(bdLocation.getLatitude());
            userService.setCurrentLng(bdLocation.getLongitude());
            String city = bdLocation.getCity();
        }

    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {

    }
}
