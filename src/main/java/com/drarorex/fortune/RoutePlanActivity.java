/*
 * Opens a Baidu map at zoom 15 with one item overlay that holds up to two markers, the shop and
 * the stored user position, each added only when both of its coordinates are non-zero. The map
 * manager is kept on the application and created at most once, before the layout holding the
 * MapView is set. Tapping a marker shows a popup rendered from a small title view; tapping the map
 * elsewhere hides it. The MapView follows the activity's pause, resume and destroy.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.ImageUtil;

import roboguice.inject.InjectView;

/**
 * Shows a shop (the LAT/LNG extras) and the user's stored position on a Baidu map, centred on the
 * shop. A coordinate of 0 means the position is unknown, and that point is left out.
 */
public class RoutePlanActivity extends BaseFragmentActivity {

    /**
     * These keys must match the ones SpecialDetailActivity puts on the intent; a missing extra
     * reads as 0 and so counts as unknown.
     */
    private static final String EXTRA_LAT = "com.sportsexp.fortune.android.extra.LAT";
    private static final String EXTRA_LNG = "com.sportsexp.fortune.android.extra.LNG";

    @InjectView(R.id.btn_back)
    private View back;

    MapView mMapView = null;
    private UserService userService;
    private RouteOverlay overlay = null;
    private Drawable marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = UserService.getInstance(this);
        double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
        double lng = getIntent().getDoubleExtra(EXTRA_LNG, 0);

        FortuneApplication app = (FortuneApplication) this.getApplication();
        // The map manager lives on the application and must be initialised before the MapView is
        // inflated.
        if (app.mBMapManager == null) {
            // Created only when no manager exists yet; later map screens reuse the one stored on
            // the application.
            app.mBMapManager = new BMapManager(this);
            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new FortuneApplication.MyGeneralListener());
        }
        setContentView(R.layout.activity_route_plan);
        mMapView = (MapView) findViewById(R.id.bmapsView);
        // Zoom level 15 with built-in zoom controls and click handling switched on.
        mMapView.setBuiltInZoomControls(true);
        MapController mMapController = mMapView.getController();
        mMapController.setZoom(15);
        mMapController.enableClick(true);

        // The map icon is decoded and scaled by ImageUtil.resizeImage with 48 and 70; the same
        // drawable serves as the overlay default and as each item's marker.
        marker = ImageUtil.resizeImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map), 48, 70);
        // Clearing first leaves the route overlay as the only overlay on the map.
        mMapView.getOverlays().clear();
        overlay = new RouteOverlay(marker, this, mMapView);
        mMapView.getOverlays().add(overlay);
        // Items go in after the overlay is attached, and the map is refreshed at the end of
        // addPoints.
        addPoints(mMapController, lat, lng);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        addActivity(this);
    }

    /**
     * Adds the shop and the user's position as markers and centres the map on the shop, or on the
     * user when the shop has no coordinates.
     */
    private void addPoints(MapController mMapController, double lat, double lng) {
        GeoPoint center = null;
        // Either coordinate at 0 counts as unknown, so the shop marker is skipped and a toast says
        // so.
        if (lat != 0 && lng != 0) {
            // GeoPoint takes microdegrees: a latitude of 31.2304 becomes 31230400, with the cast
            // dropping any fraction.
            GeoPoint target = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
            OverlayItem item = new OverlayItem(target, getString(R.string.label_shop_location),
                    getString(R.string.label_shop_location));
            item.setMarker(marker);
            overlay.addItem(item);
            center = target;
        } else {
            Toast.makeText(this, R.string.route_no_target, Toast.LENGTH_SHORT).show();
        }

        double myLat = userService.getCurrentLat();
        double myLng = userService.getCurrentLng();
        // The user's position, stored by UserService, follows the same zero rule.
        if (myLat != 0 && myLng != 0) {
            GeoPoint mine = new GeoPoint((int) (myLat * 1e6), (int) (myLng * 1e6));
            OverlayItem item = new OverlayItem(mine, getString(R.string.route_my_position),
                    getString(R.string.route_my_position));
            item.setMarker(marker);
            overlay.addItem(item);
            // The shop keeps the centre; the user's position is used only when the shop was
            // skipped.
            if (center == null) {
                center = mine;
            }
        }

        // With neither point known, the map keeps its default centre.
        if (center != null) {
            mMapController.setCenter(center);
        }
        mMapView.refresh();
    }

    /**
     * Item overlay that names the tapped marker in a popup.
     */
    private class RouteOverlay extends ItemizedOverlay<OverlayItem> {

        private Context mContext = null;
        /**
         * One popup is shared by all markers and replaced on each marker tap.
         */
        PopupOverlay pop = null;

        public RouteOverlay(Drawable marker, Context context, MapView mapView) {
            super(marker, mapView);
            mContext = context;
            pop = new PopupOverlay(mapView, new PopupClickListener() {
                @Override
                public void onClickedPopup(int index) {
                }
            });
        }

        @Override
        protected boolean onTap(int i) {
            // The title view is inflated without a parent, then converted into a bitmap that
            // becomes the popup image.
            View popview = LayoutInflater.from(mContext).inflate(R.layout.view_map_title, null);
            TextView title = (TextView) popview.findViewById(R.id.map_title);
            OverlayItem item = getItem(i);
            title.setText(item.getTitle());
            Bitmap[] bitmaps = new Bitmap[1];
            try {
                bitmaps[0] = ImageUtil.convertViewToBitmap(popview);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The popup shows above the tapped item's point with a vertical offset of 32;
            // returning true marks the tap as handled.
            pop.showPopup(bitmaps, item.getPoint(), 32);
            return true;
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // A tap on the map hides any open popup before the default handling runs.
            if (pop != null) {
                pop.hidePop();
            }
            super.onTap(p, mapView);
            // Returning false leaves the tap unclaimed by this overlay.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            // The map is destroyed before the activity's own teardown.
            mMapView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The map pauses before the activity does and resumes before it, keeping its rendering in
        // step with the screen.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
}
