// Stand-in for microlog4android's LoggerFactory: a Logger named after the class (its simple name,
// used as the Android log tag).
package com.google.code.microlog4android;

public class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}
}
