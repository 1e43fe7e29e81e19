/*
 * Volley request that parses a JSON reply into the request object itself and delivers that object
 * as the response. A success body is wrapped as {"data": ...} and read by a shared Jackson mapper
 * that updates this instance's fields. Error bodies are read into the instance too, so their
 * fields and status code can be inspected. The delivered flag lets the listener fire only once per
 * execution, e.g. when both a cached and a network response arrive. A request body comes from form
 * fields or a JSON string, and success replies are cached with a TTL from getTTL.
 */
package com.drarorex.fortune.core;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class JacksonRequest<T> extends Request<T> {
	private static final Logger logger = LoggerFactory
			.getLogger(JacksonRequest.class);

	/**
	 * One mapper shared by all requests and configured once in the static block.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	private final Response.Listener<T> listener;
	private Properties postFields;
	private String jsonPost;
	private int statusCode;

	protected boolean delivered = false;
	protected boolean finished = false;

	private final Map<String, String> headers;

	static {
		// Unknown properties are ignored, so extra server fields do not cause a ParseError.
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// retval: {"result":{"count":[$count]}}
		// just treat result as an array contain 1 element
		mapper.configure(
				DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

		// Null fields are left out when serializing.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}

	public JacksonRequest(String url, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The method is fixed to GET here, and getMethod also returns GET, so a subclass that
		// sends a body must override getMethod.
		super(Method.GET, url, errorListener);

		// A null map makes getHeaders fall back to Volley's default headers.
		this.headers = headers;

		this.listener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		// Both flags are set before the listener runs, so any later delivery for this execution is
		// dropped; preProcess lets a subclass adjust parsed fields first.
		if (!delivered) {
			preProcess();
			finished = true;
			delivered = true;
			if (listener != null) {
				listener.onResponse(response);
			}
		}
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// Only errors that carry an HTTP response are parsed; timeouts and connection failures
		// pass through unchanged.
		if (volleyError.networkResponse != null) {
			
			NetworkResponse response = volleyError.networkResponse;
			logLotto(volleyError.networkResponse);
			
			if (response != null) {
				// Recorded before parsing, so getStatusCode is set even when the body cannot be
				// read.
				statusCode = response.statusCode;

				String json;
				try {
					json = new String(response.data, "utf-8");
					// The error body is not wrapped in data, so it maps straight onto top-level
					// fields such as result and message; super.getClass() is the runtime class,
					// used as the Jackson view.
					mapper.readerForUpdating(this)
							.withView(super.getClass()).readValue(json);
				} catch (UnsupportedEncodingException | JsonProcessingException e) {
					// A body that is not valid JSON becomes a ParseError carrying the raw
					// response.
					return super.parseNetworkError(new ParseError(
							volleyError.networkResponse));
				} catch (IOException e) {
					return super.parseNetworkError(new ParseError(e));
				}

			}
		}
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response returnResponse = null;
		
		logLotto(response);
		
		try {
			String json = new String(response.data, "utf-8");
			// An empty body skips parsing, and the request still succeeds with its fields
			// unchanged.
			if (!TextUtils.isEmpty(json)) {
				// Example: a body [1,2] is read as {"data":[1,2]}, so subclasses keep the payload
				// in a field mapped to data.
				json = appendHeader(json);
				mapper.readerForUpdating(this).withView(super.getClass())
						.readValue(json);
			}

			Cache.Entry cache = null;
			if (needCached()) {
				cache = HttpHeaderParser.parseCacheHeaders(response);
				// ttl is an absolute time, now plus getTTL; with the default 0 the entry is
				// already stale, while a getTTL of 60000 keeps it one minute.
				cache.ttl = System.currentTimeMillis() + getTTL();
			}
			// The result is this object itself; a null cache entry means Volley stores nothing.
			returnResponse = Response.success(this, cache);

		} catch (UnsupportedEncodingException | JsonProcessingException e) {
			returnResponse = Response.error(new ParseError(response));
		} catch (IOException e) {
			returnResponse = Response.error(new ParseError(e));
		}
		return returnResponse;
	}

	protected void preProcess() {
	}

	// default no cache
	public long getTTL() {
		return 0l;
	}

	// GET
	@Override
	public int getMethod() {
		return Method.GET;
	}

	// POST
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley's getBody encodes this map as a form body; null means no form body.
		if (postFields != null) {
			Map<String, String> params = new HashMap<String, String>();

			for (Map.Entry<Object, Object> entry : postFields.entrySet()) {
				params.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}
			return params;
		}
		return null;
	}

	@Override
	public byte[] getBody() {
		try {
			// Form parameters from postFields win; the JSON body is used when there are none or
			// when that call throws.
			byte[] body = super.getBody();
			if (body == null && jsonPost != null) {
				return jsonPost.getBytes(Charset.forName("utf-8"));
			}
			return body;

		} catch (AuthFailureError e) {

			e.printStackTrace();

			try {
				return jsonPost == null ? null : jsonPost.getBytes("utf-8");
			} catch (UnsupportedEncodingException uee) {
				VolleyLog
						.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
								jsonPost, "utf-8");
				return null;
			}
		}
	}

	@Override
	public String getBodyContentType() {
		// A null or empty JSON string keeps Volley's form content type; otherwise it is JSON with
		// the params encoding, e.g. "application/json; charset=UTF-8".
		return TextUtils.isEmpty(jsonPost) ? super.getBodyContentType() : "application/json; charset="
				+ getParamsEncoding();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	protected boolean needCached() {
		return true;
	}

	public void setJsonPost(String jsonPost) {
		this.jsonPost = jsonPost;
	}

	public void setPostFields(Properties postFields) {
		this.postFields = postFields;
	}

	public boolean isFinished() {
		return finished;
	}

	private String appendHeader(String json) {
		// Produces the wrapper that lets any top-level JSON value, object or array, land in a
		// single data property.
		StringBuffer sb = new StringBuffer();
		sb.append("{\"data\":").append(json).append("}");
		return sb.toString();
	}
	
	public int getStatusCode(){
		return statusCode;
	}
	
	/**
	 * Logs the URL and, for the two ticket endpoints, a timestamp and the raw body; any exception
	 * while logging is swallowed so it cannot affect parsing.
	 */
	private void logLotto(NetworkResponse response){
		if (response != null){
			String json;
			try {
				json = new String(response.data, "utf-8");
				
				logger.debug(getUrl());
				
				// A substring match, checked first, so a URL with the ticket path never reaches
				// the POST branch.
				if (getUrl().contains("/api/user_coupons/ticket")){
					logger.debug("抢票接口1响应 -- " + new Timestamp(System.currentTimeMillis()).toString());
					logger.debug(json);
				} else if (getMethod() == Method.POST && getUrl().contains("/api/user_coupons")){
					logger.debug("抢票接口2响应 -- " + new Timestamp(System.currentTimeMillis()).toString());
					logger.debug(json);
				} 

			} catch (Exception e) {
			}
		}
	}
}
