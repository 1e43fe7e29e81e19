/*
 * Process-wide holder of the Volley request queue, the auth token, the device Android ID and a
 * User-Agent string, which FortuneRequest reads for each call. getInstance(Context) must run
 * first: it creates the single instance from the application context and fills the static Android
 * ID. Until then the no-argument getInstance returns null. buildUrl joins the configured API
 * endpoint with a relative path and appends the given parameters as query pairs.
 */
package com.drarorex.fortune.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Preconditions;
import com.drarorex.fortune.models.User;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.FortuneUtils;

import java.util.Map;
import java.util.Properties;

public class FortuneApi {
    /**
     * Static and set only when the instance is first created.
     */
    static String androidID;
	static FortuneApi instance;
	private RequestQueue volleyQueue;
	
	static String userAgent;

    /**
     * Both roots are read once when the class loads, so later changes to what FortuneUtils returns
     * are not seen.
     */
    static final String API_ENDPOINT_URL = FortuneUtils.getApiServer();
    static final String IMAGE_ENDPOINT_ROOT_URL = FortuneUtils.getImageRootUrl();


	Context context;

	private String authToken;

	/**
	 * Protected, so other code goes through getInstance; the token stays null when no user is
	 * stored.
	 */
	protected FortuneApi(Context context) {
		this.context = context;
		this.volleyQueue = Volley.newRequestQueue(context);
		User user = UserService.getInstance(context).currentUser();
		if (user != null){
			authToken = user.getAuthToken();
		}
	}

    public static FortuneApi getInstance(){
        return instance;
    }

	public void setAuthToken(String authToken){
		this.authToken = authToken;
	}

    public String getAuthToken(){
        return authToken;
    }

	/**
	 * Only the first call creates the instance, but the User-Agent is rebuilt on every call.
	 */
	public static FortuneApi getInstance(Context context) {
		Preconditions.checkNotNull(context);

		if (instance == null) {
			// Handing the singleton the application context keeps it from holding on to the
			// caller, such as an activity.
			instance = new FortuneApi(context.getApplicationContext());
			ContentResolver cr = context.getContentResolver();
	        androidID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		}
		
		try {
			// Example: version code 42 on Android 9 gives "Fortune/42 Android/9"; if the package
			// lookup fails, the previous value stays, which is null on the first call.
			userAgent = "Fortune/"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode + " Android/"
					+ Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}

        Preconditions.checkNotNull(instance);
		return instance;
	}

	/**
	 * Example: uri "/api/orders" with {page=2} yields the endpoint followed by
	 * "/api/orders?page=2"; with several parameters the order follows Properties' hash order, not
	 * insertion order.
	 */
	public String buildUrl(String uri, Properties params) {
		createBaseProperties();
		Properties properties = new Properties();
		
		// add custom request params
		if (params != null) {
			properties.putAll(params);
		}

		Uri.Builder uriBuilder = Uri
				.parse(FortuneApi.getEndpointUrl() + uri).buildUpon();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			// Keys and values are turned into strings, so non-string values appear as their
			// toString text.
			uriBuilder.appendQueryParameter(entry.getKey().toString(), entry
					.getValue().toString());
		}

		return uriBuilder.build().toString();
	}

	/**
	 * Returns a fresh Properties with the token under "token" when one is set, and empty
	 * otherwise.
	 */
	public Properties createBaseProperties() {
		Properties properties = new Properties();

		if (authToken != null){
			properties.put("token", authToken);
		}

		return properties;
	}

	public static String getEndpointUrl() {
		return API_ENDPOINT_URL;
	}
	
	public static String getImageRootUrl() {
		return IMAGE_ENDPOINT_ROOT_URL;
	}

	public RequestQueue getRequestQueue() {
		return volleyQueue;
	}

	public String getAndroidId() {
		return androidID;
	}

	public String getUserAgent() {
		return userAgent;
	}

	

}
