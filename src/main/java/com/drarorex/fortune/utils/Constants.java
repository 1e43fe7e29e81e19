package com.drarorex.fortune.utils;

public class Constants {

	/**
	 * UnionPay payment environment passed to UPPayAssistEx.startPay: "00" is the production
	 * environment, "01" the UnionPay test environment.
	 */
	public static final String mMode = "00";

	/**
	 * Holds constants only; the private constructor stops instances.
	 */
	private Constants() {
	}
}
