/*
 * Base for the app's API calls, where the request object is itself the response type T. Each
 * subclass's JSON reply is mapped onto its own fields, including result and message. The
 * constructor needs FortuneApi to be set up first, since it builds the URL through the singleton.
 * execute resets the delivery flags, tags the request and queues it. getHeaders adds the device,
 * user-agent and, when present, token headers.
 */
package com.drarorex.fortune.core;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarorex.fortune.utils.Strap;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public abstract class FortuneRequest<T extends FortuneRequest> extends JacksonRequest<T> {
	public static final String TAG = FortuneRequest.class.getSimpleName();

	@JsonProperty("result")
	public boolean result;
	
	@JsonProperty("message")
	public String message;
	
	Properties queryParameters;

	public FortuneRequest(String uri, Properties params,
		final RequestListener<T> listener) {
		super(FortuneApi.getInstance().buildUrl(uri, params), null,
		listener, listener);
		
		// Called from the constructor, so an override runs before subclass fields are initialised
		// and must not rely on them.
		if (isSingleFire()) {
			// 60-second timeout, zero retries, backoff multiplier 1.
			this.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1) {
				// never retry: rethrow the error right away
				@Override
				public void retry(VolleyError error) throws VolleyError {
				    throw error;
				}
			});
		}
	}

	public boolean isSingleFire() {
		return false;
	}

	/**
	 * Clearing both flags lets the same object be queued again and have its next reply delivered;
	 * the tag lets the queue cancel it by tag.
	 */
	public void execute() {
		this.finished = false;
		this.delivered = false;
		this.setTag(getRequestTag());
		FortuneApi.getInstance().getRequestQueue().add(this);
	}

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Strap is returned as the header map, which replaces the null headers passed to
        // JacksonRequest.
        Strap strap = Strap.make()
                .kv("X-EasyFinance-Device-ID", FortuneApi.getInstance().getAndroidId())
                .kv("User-Agent", FortuneApi.getInstance().getUserAgent());

        // A null, empty or whitespace-only token adds no token header.
        if (StringUtils.isNotBlank(FortuneApi.getInstance().getAuthToken())){
            strap.kv("X-Token", FortuneApi.getInstance().getAuthToken());
        }

		return strap;
	}
	
	/**
	 * Both isOkay and isResult return the server's result flag, which stays false until a reply
	 * sets it.
	 */
	public boolean isOkay(){
        return result;
	}

	abstract protected String getRequestTag();

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }
}
