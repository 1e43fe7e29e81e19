/*
 * Shows a Baidu map with one marker per shop from DiscountService, and a popup with the shop name
 * when a marker is tapped. onCreate makes sure the application-wide BMapManager exists and
 * configures the MapView. It then installs a single CourseOverlay and fills it through
 * addShopsItem, which also centers the map on the user's stored position or, failing that, on the
 * first shop. The overlay hides its popup on every map tap, and the pause, resume and destroy
 * callbacks forward to the MapView.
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

public class MapActivity extends BaseFragmentActivity {
  /***
   * MapView 是地图主控件
   */
  MapView mMapView = null;
  public MKMapViewListener mMapListener = null;

  /***
   * 定位相关
   */
  LocationData locData = null;
  MyLocationOverlay myLocationOverlay = null;

  @InjectView(R.id.btn_back)
  private View back;

  private UserService userService;
  private DiscountService discountService;
  /**
   * The single overlay for all shop markers; after onCreate clears the overlay list, it is the
   * only overlay on the view.
   */
  CourseOverlay overlay = null;
  /**
   * Marker icon shared by the overlay's default marker and by every shop item, so all shops look
   * the same.
   */
  private Drawable marker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userService = UserService.getInstance(this);
    discountService = DiscountService.getInstance(this);

    FortuneApplication app = (FortuneApplication) this.getApplication();
    // The manager lives on the application object, so only the first map screen creates and
    // initializes it and later screens reuse it; this happens before setContentView inflates the
    // layout holding the MapView.
    if (app.mBMapManager == null) {
      app.mBMapManager = new BMapManager(this);
      /**
       * 如果BMapManager没有初始化则初始化BMapManager
       */
      app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new FortuneApplication.MyGeneralListener());
    }
    setContentView(R.layout.activity_map);
    mMapView = (MapView) findViewById(R.id.bmapsView);
    // 设置启用内置的缩放控件
    mMapView.setBuiltInZoomControls(true);
    // 获取MapController对象，可以用它对地图进行操作
    MapController mMapController = mMapView.getController();
    // 设置地图zoom级别
    mMapController.setZoom(13);
    // 设置是否允许点击弹出，设置为true,当有气泡时，点击地图其它仍然会有touch时间接受
    mMapController.enableClick(true);

    // Decodes icon_map and passes it through ImageUtil.resizeImage with 48 and 70; the resulting
    // Drawable is handed to CourseOverlay and to each OverlayItem.
    marker = ImageUtil.resizeImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map), 48, 70);
    mMapListener = new MKMapViewListener() {
      @Override
      public void onMapMoveFinish() {

      }

      @Override
      public void onMapAnimationFinish() {
      }

      @Override
      public void onClickMapPoi(MapPoi mapPoiInfo) {
        String title = "";
        if (mapPoiInfo != null) {
          title = mapPoiInfo.strText;
        }
      }

      @Override
      public void onGetCurrentMap(Bitmap bitmap) {
      }
    };
    // The listener is registered against the application's BMapManager, so it relies on the init
    // block above having run.
    mMapView.regMapViewListener(app.mBMapManager, mMapListener);

    // Clearing first means nothing left on this view's overlay list sits beside the shop overlay.
    mMapView.getOverlays().clear();
    overlay = new CourseOverlay(marker, this, mMapView);
    mMapView.getOverlays().add(overlay);
    // This must run after overlay is assigned, because addShopsItem adds the items to it.
    addShopsItem(mMapController);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    // Registers this screen through BaseFragmentActivity.addActivity, as the other screens in this
    // package do.
    addActivity(this);
  }

  /**
   * Adds one marker per shop, then picks a center point. When getShops returns null, no marker is
   * added, the center keeps the layout default and no refresh happens.
   */
  private void addShopsItem(MapController mMapController) {
    List<Shop> shops = discountService.getShops();
    if (shops != null) {
      for (Shop p : shops) {
        // GeoPoint takes integer microdegrees: a latitude of 39.915 becomes 39915000, and the int
        // cast truncates toward zero. Title and snippet are both the shop name.
        OverlayItem item =
            new OverlayItem(new GeoPoint((int) (p.getLat() * 1e6), (int) (p.getLng() * 1e6)), p.getName(), p.getName());
        item.setMarker(marker);
        overlay.addItem(item);
      }
      GeoPoint place = null;
      // A stored coordinate of exactly 0.0 on either axis counts as no known position, so the
      // first shop is used instead; with an empty shop list place stays null and the center is
      // left as it was.
      if (userService.getCurrentLat() == 0.0 || userService.getCurrentLng() == 0.0) {
        if (!shops.isEmpty()) {
          place = new GeoPoint((int) (shops.get(0).getLat() * 1e6), (int) (shops.get(0).getLng() * 1e6));
        }
      } else {
        place =
            new GeoPoint((int) (userService.getCurrentLat() * 1e6), (int) (userService.getCurrentLng() * 1e6));
      }
      // 设置地图中心点
      if (place != null) {
        mMapController.setCenter(place);
      }
      // Redraws the map so the newly added items and the new center show.
      mMapView.refresh();
    }
  }

  /**
   * Item overlay that owns one popup bubble: tapping a marker shows the item's title above it, and
   * any tap on the map hides the bubble first.
   */
  private class CourseOverlay extends ItemizedOverlay<OverlayItem> {

    public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    private Context mContext = null;
    PopupOverlay pop = null;

    public CourseOverlay(Drawable marker, Context context, MapView mapView) {
      super(marker, mapView);
      mContext = context;
      // The popup is attached to the activity's mMapView, the same view the constructor receives
      // and passes to super.
      pop = new PopupOverlay(mMapView, new PopupClickListener() {

        @Override
        public void onClickedPopup(int index) {

        }
      });
    }

    @Override
    protected boolean onTap(int i) {

      View popview = LayoutInflater.from(mContext).inflate(R.layout.view_map_title, null);
      TextView title = (TextView) popview.findViewById(R.id.map_title);
      OverlayItem item = getItem(i);
      title.setText(item.getTitle());
      Bitmap b[] = new Bitmap[1];

      try {
        b[0] = ImageUtil.convertViewToBitmap(popview);
      } catch (Exception e) {
        e.printStackTrace();
      }

      pop.showPopup(b, getItem(i).getPoint(), 32);

      return true;

    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
      if (pop != null) {
        pop.hidePop();
      }
      super.onTap(p, mapView);
      return false;
    }

  }

  @Override
  protected void onDestroy() {
    /**
     * MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
     */
    if (mMapView != null) {
      // The map view is released before the activity's own teardown in super.onDestroy.
      mMapView.destroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    /**
     * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
     */
    mMapView.onPause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    /**
     * MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
     */
    mMapView.onResume();
    super.onResume();
  }

}
