/*
 * Sets up app-wide services once per process at start-up: the API client, the image caches, the
 * user service, the Baidu map engine, and periodic location updates sent to a listener built on
 * UserService. The constructor stores the object in a static field, so other code, including the
 * static map listener, reaches the application through instance(). Static fields also track
 * whether an activity is in the foreground and hold the list of activities that exitApplication
 * goes through to close the app. Map engine problems show up as toasts, and a rejected key clears
 * m_bKeyRight.
 */
package com.drarorex.fortune;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.listener.BDLocationListener;
import com.drarorex.fortune.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class FortuneApplication extends FrontiaApplication {
	public String mDevice = "";
	public String mFirmware = "";
    private static FortuneApplication instance = null;
	public static String mBuildVersion = "1.x";
	public BMapManager mBMapManager = null;
	public LocationClient mLocationClient = null;
	private UserService userService;
	public static final String strKey="YOUR_BAIDU_MAP_KEY";
	public boolean m_bKeyRight = true;	// 授权Key正确，验证通过
	/**
	 * 1024*1024*10 = 10485760, the disk cache size handed to ImageCacheManager.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024*1024*10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	/**
	 * 100 is the highest quality value; PNG is lossless and ignores it anyway.
	 */
	private static int DISK_IMAGECACHE_QUALITY = 100;

	public BDLocationListener myListener; // 百度定位服务 
	/**
	 * Set in the constructor, so instance() is non-null before onCreate runs.
	 */
	public FortuneApplication(){
	    instance = this;
	}
	
	/**
	 * Configures Universal Image Loader: worker threads run below normal priority, memory keeps
	 * one size per image, disk files are named by MD5, and LIFO order loads the most recently
	 * requested image first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}

	public static FortuneApplication instance(){
		return instance;
	}
	
	private void createImageCache() {
		 ImageCacheManager.getInstance().init(this, getPackageCodePath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		FortuneApi.getInstance(this);

		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		FortuneApi.getInstance(this);
		createImageCache();

		userService = UserService.getInstance(this);
		// 初始化引擎
		initEngineManager(this);
		
		// The listener is given the UserService so location results can reach it, and it must
		// exist before it is registered below.
		myListener = new BDLocationListener(userService);
		mLocationClient = new LocationClient( this.getApplicationContext() );
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		// start() runs before setLocationOption, so the client is started first and then gets the
		// options set there.
		mLocationClient.start();
		setLocationOption();
		MobclickAgent.setDebugMode( true );
		initImageLoader(getApplicationContext());
	}

	// 是否有Activity位于前台
	private static boolean activityVisible;

	// Activity是否位于前台
	public static boolean isActivityVisible() {
		// The flag is only as current as the last activityResumed or activityPaused call made by
		// the activities.
		return activityVisible;

	}

	// 当onResume被调用的时候调用
	public static void activityResumed() {
		activityVisible = true;

	}

	// 当onPause被调用的时候调用
	public static void activityPaused() {
		activityVisible = false;

	}

	/**
	 * Static list of activities that exitApplication goes through; nothing in this class adds to
	 * it.
	 */
	public static LinkedList<Activity> activityList = new LinkedList<Activity>();

	 public void initEngineManager(Context context) {
	        // An existing engine is reused, but init is still called every time.
	        if (mBMapManager == null) {
	            mBMapManager = new BMapManager(context);
	        }

	        // A false from init only shows a toast; start-up carries on.
	        if (!mBMapManager.init(strKey,new MyGeneralListener())) {
	            Toast.makeText(
	                    FortuneApplication.instance().getApplicationContext(), 
	                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
	        }
	        
	    }
	 
	/**
	 * Static, so it reaches the application only through instance().
	 */
	public static class MyGeneralListener implements MKGeneralListener {
        
        @Override
        public void onGetNetworkState(int iError) {
            // 2: 网络连接错误, 3: 网络数据错误
            if (iError == 2) {
                Toast.makeText(FortuneApplication.instance().getApplicationContext(), "您的网络出错啦！",
                    Toast.LENGTH_LONG).show();
            }
            else if (iError == 3) {
                Toast.makeText(FortuneApplication.instance().getApplicationContext(), "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            if (iError == 300) {
                //授权Key错误：
                Toast.makeText(FortuneApplication.instance().getApplicationContext(), 
                        "请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
                // The cleared flag lets other code check the key result; nothing here sets it back
                // to true.
                FortuneApplication.instance().m_bKeyRight = false;
            }
        }
    }
	
	private void setLocationOption() {
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps( true );
	        option.setAddrType("all");
	        // bd09ll asks for Baidu-datum latitude/longitude coordinates, and addresses of every
	        // level are requested.
	        option.setCoorType("bd09ll");
	        option.setAddrType("all");
	        option.setPriority(2);
	        // 1000*60*5 = 300000 ms, which gives one location fix every five minutes.
	        option.setScanSpan( 1000 * 60 * 5 );
	        option.disableCache( true );

	        mLocationClient.setLocOption(option);		    
	}

	public void exitApplication() {
		for (Activity activity : activityList) {
			if(activity != null){
				// MainActivity is moved to the back with its task instead of being finished; every
				// other listed activity is finished, and null entries are skipped.
				if(activity instanceof MainActivity){
					activity.moveTaskToBack(true);
				}else{					
					activity.finish();
				}
			}
		}
	}
}
