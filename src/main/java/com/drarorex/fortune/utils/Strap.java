package com.drarorex.fortune.utils;

import java.util.HashMap;

/**
 * A string map built by chaining, e.g. the headers of a request:
 * {@code Strap.make().kv("User-Agent", agent).kv("X-Token", token)}.
 */
public class Strap extends HashMap<String, String> {

	private static final long serialVersionUID = -2790614379285916442L;

	public static Strap make() {
		return new Strap();
	}

	/**
	 * Puts the pair and returns this map. A null value is left out, so no header is sent as
	 * "null".
	 */
	public Strap kv(String key, String value) {
		// A null value drops the pair, so an earlier value under the same key stays in place.
		if (value != null) {
			put(key, value);
		}
		return this;
	}
}
