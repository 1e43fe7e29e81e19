/*
 * Shows the shops passed in the launching intent as markers on a Baidu map, and pops up a shop's
 * title and address when its marker is tapped. onCreate makes sure the application-wide
 * BMapManager exists before it inflates the map layout. It then builds the shared marker drawable
 * and the one CourseOverlay, which addShopsItem fills and uses to centre the map. The map view's
 * pause, resume and destroy calls follow the activity's lifecycle.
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

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.drarorex.fortune.models.Shop;
import com.drarorex.fortune.service.DiscountService;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ShopsLocationMapActivity extends BaseFragmentActivity {

	@InjectView(R.id.btn_back)private View back;
	MapView mMapView = null;
	public MKMapViewListener mMapListener = null;
	LocationData locData = null;
	MyLocationOverlay myLocationOverlay = null;
	CourseOverlay courseOverlay = null;
	private UserService userService;
	private DiscountService discountService;
	private ArrayList<Shop> shops;
	private Drawable marker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = UserService.getInstance(this);
		// The extra is cast to an ArrayList of Shop; if the key is absent the list is null, and
		// addShopsItem then adds nothing.
		shops = (ArrayList<Shop>) this.getIntent().getExtras().get("shops");
		FortuneApplication app = (FortuneApplication)this.getApplication();
		// The manager lives on the application so later map screens reuse it, and it is created
		// before setContentView inflates the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new FortuneApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_map);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		MapController mMapController = mMapView.getController();
		mMapController.setZoom(13);
		mMapController.enableClick(true);
		// One resized bitmap becomes the overlay's default marker and is also set on every item in
		// addShopsItem.
		marker = ImageUtil.resizeImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_map), 48, 70);
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if ( mapPoiInfo != null ) {
					String strText = mapPoiInfo.strText;
				}
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapAnimationFinish() {
			}
		};
		mMapView.regMapViewListener(app.mBMapManager, mMapListener);
		// Clearing first leaves the course overlay as the only overlay on the map.
		mMapView.getOverlays().clear();
		courseOverlay = new CourseOverlay(marker, this, mMapView);
		mMapView.getOverlays().add(courseOverlay);
		//添加数据
		addShopsItem(mMapController);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addActivity(this);
	}
	
	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes, e.g. a latitude of 39.915
	 * becomes 39915000, with any further fraction truncated by the int cast. The title and snippet
	 * both hold the special title and the address on two lines.
	 */
	private void addShopsItem(final MapController mMapController) {
		if (null != shops) {
			for (final Shop shop : shops) {
				OverlayItem item = new OverlayItem(new GeoPoint(
						(int) (shop.getLat() * 1E6), (int) (shop.getLng() * 1E6)), shop.getSpecialTitle() + "\n" + shop.getAddr(),
						shop.getSpecialTitle() + "\n" + shop.getAddr());
				item.setMarker(marker);
				courseOverlay.addItem(item);
			}
			GeoPoint point = null;
			// A coordinate of exactly 0 counts as no known position, so the map centres on the
			// first shop instead, or keeps its own centre when there is no shop.
			if(userService.getCurrentLat() != 0 && userService.getCurrentLng()!=0){
				point = new GeoPoint((int)(userService.getCurrentLat()*1E6), 
						(int)(userService.getCurrentLng()*1E6));
			}else if(!shops.isEmpty()){
				point = new GeoPoint((int)(shops.get(0).getLat()*1E6), 
						(int)(shops.get(0).getLng()*1E6));
			}
			if(point != null){
				mMapController.setCenter(point);
			}
			// The overlay is re-added after its items are filled, and refresh redraws the map with
			// the new markers.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(courseOverlay);
			mMapView.refresh();
		}
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity's own onPause runs, and resumed before
		// onResume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Holds one item per shop and owns the popup used to show a tapped shop's text.
	 */
	private class CourseOverlay extends ItemizedOverlay<OverlayItem> {//显示所有商家

		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
        private Context mContext = null;
        
        public CourseOverlay (Drawable marker, Context context, MapView mapView) {
            super(marker, mapView);
            mContext = context;
		    // The popup's click listener does nothing, so tapping the popup itself has no effect.
		    pop = new PopupOverlay(mMapView, new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {
				}
		    });
        }
        
        /**
         * Field initialisers run right after super(), so this null is assigned before the
         * constructor body stores the popup and does not overwrite it.
         */
        PopupOverlay pop = null;
        @Override
        protected boolean onTap(int i) {
        	View popview = LayoutInflater.from(mContext)
					.inflate(R.layout.view_map_title, null);
			TextView title = (TextView) popview.findViewById(R.id.map_title);
			OverlayItem item = this.getItem(i);
			title.setText(item.getTitle());
			Bitmap[] bmps = new Bitmap[1];
			try {
				bmps[0] = ImageUtil.convertViewToBitmap(popview);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pop.showPopup(bmps, this.getItem(i).getPoint(), 32);
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView){
        	if (pop != null){
        		pop.hidePop();
        	}
            super.onTap(pt,mapView);
        	return false;
        }
    }
}
