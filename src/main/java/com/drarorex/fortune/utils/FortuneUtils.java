package com.drarorex.fortune.utils;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * Static helpers shared by the API layer and the screens.
 */
public class FortuneUtils {

	/**
	 * System property naming the API root, e.g. "http://host:port/api/".
	 */
	public static final String API_SERVER_PROPERTY = "fortune.api";

	private static final String DEFAULT_API_SERVER = "http://127.0.0.1:8086/api/";

	private static final String API_SUFFIX = "/api/";

	/**
	 * The absolute API root, always ending in "/", to which request paths are appended.
	 */
	public static String getApiServer() {
		String server = System.getProperty(API_SERVER_PROPERTY);
		// A blank property counts as unset; surrounding spaces are dropped before the slash check.
		server = server == null ? "" : server.trim();
		if (server.length() == 0) {
			server = DEFAULT_API_SERVER;
		}
		if (!server.endsWith("/")) {
			server = server + "/";
		}
		return server;
	}

	/**
	 * The host root of the images: the API root without its trailing "/api/", so that image
	 * paths from the server (starting with "/") can be appended directly.
	 */
	public static String getImageRootUrl() {
		String server = getApiServer();
		if (server.endsWith(API_SUFFIX)) {
			return server.substring(0, server.length() - API_SUFFIX.length());
		}
		return server.substring(0, server.length() - 1);
	}

	/**
	 * Turns a failed request into a text for the user: the server's message or first error
	 * when the error body carries one, otherwise a text for the kind of failure. Never null.
	 */
	public static String parsingVolleyError(VolleyError error) {
		if (error == null) {
			return "请求失败,请重试!";
		}

		NetworkResponse response = error.networkResponse;
		if (response != null) {
			// A message in the body wins over both the status code and the error class.
			String message = readServerMessage(response.data);
			if (!TextUtils.isEmpty(message)) {
				return message;
			}
			// Without a message, 401 and 403 both ask the user to log in again.
			if (response.statusCode == 401 || response.statusCode == 403) {
				return "用户状态已经失效，请重新登录！";
			}
		}

		if (error instanceof AuthFailureError) {
			return "用户状态已经失效，请重新登录！";
		}
		if (error instanceof TimeoutError) {
			return "网络连接超时,请重试!";
		}
		if (error instanceof NetworkError) {
			return "网络连接失败,请重试!";
		}
		if (error instanceof ParseError) {
			return "数据解析失败,请重试!";
		}
		// ServerError and any other failure end here.
		return "服务器出错,请稍后重试!";
	}

	/**
	 * Reads {"message": "...", "errors": [...]} where errors is either ["..."] or
	 * [{"field": ["..."]}]; returns null when the body holds neither.
	 */
	private static String readServerMessage(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			// Only an object or an array at the top level can carry a message; any other value
			// falls through to null.
			Object body = new JSONTokener(new String(data, "utf-8")).nextValue();
			if (body instanceof JSONObject) {
				JSONObject json = (JSONObject) body;
				// A JSON null comes back from optString as the text "null", hence the second
				// check.
				String message = json.optString("message", null);
				if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
					return message;
				}
				return firstText(json.opt("errors"));
			}
			if (body instanceof JSONArray) {
				return firstText(body);
			}
		} catch (JSONException e) {
			// A body that is not JSON, such as an HTML error page, gives no message.
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return null;
	}

	/**
	 * Depth-first, first non-empty string wins: {"errors":[{"mobile":["taken"]}]} yields "taken".
	 * Object keys follow the JSONObject's own iteration order.
	 */
	private static String firstText(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof String) {
			return TextUtils.isEmpty((String) value) ? null : (String) value;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				String text = firstText(array.opt(i));
				if (text != null) {
					return text;
				}
			}
			return null;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String text = firstText(object.opt(keys.next()));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
