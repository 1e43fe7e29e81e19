// Stand-in for microlog4android's Logger: messages go to the Android log under the logger's name.
package com.google.code.microlog4android;

import android.util.Log;

public final class Logger {
	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public void debug(Object message) {
		Log.d(name, String.valueOf(message));
	}
}
