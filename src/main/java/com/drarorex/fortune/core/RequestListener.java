/*
 * Joins Volley's success and error callbacks in one type so a single object can serve as both
 * listeners.
 */
package com.drarorex.fortune.core;

import com.android.volley.Response;

public interface RequestListener<T> extends Response.Listener<T>, Response.ErrorListener {

}
