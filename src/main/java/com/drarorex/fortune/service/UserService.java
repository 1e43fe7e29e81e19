package com.drarorex.fortune.service;

import android.content.Context;

import com.drarorex.fortune.models.User;
import com.drarorex.fortune.utils.DatabaseHelper;

/**
 * Process-wide holder of the signed-in user (kept in the local database) and of the last
 * position the location service reported.
 */
public class UserService {

	private static UserService instance;

	/**
	 * 0 means no position is known yet.
	 */
	private volatile double currentLat;
	/**
	 * Same rule as currentLat: 0 until the first position arrives.
	 */
	private volatile double currentLng;

	private UserService() {
	}

	/**
	 * One per process; the context is not kept. Usable from Application.onCreate on, as it does
	 * not need FortuneApi.
	 */
	public static synchronized UserService getInstance(Context context) {
		// Created under the class lock; nothing from the context is kept.
		if (instance == null) {
			instance = new UserService();
		}
		return instance;
	}

	/**
	 * Reads the database each time, so a save after login or registration and a reset at logout
	 * are seen at once. Null when nobody is signed in.
	 */
	public User currentUser() {
		// Each call is a database query, so a caller needing the user several times in one step
		// can keep the result.
		return DatabaseHelper.getHelper().currentUser();
	}

	public double getCurrentLat() {
		return currentLat;
	}

	public void setCurrentLat(double currentLat) {
		this.currentLat = currentLat;
	}

	public double getCurrentLng() {
		return currentLng;
	}

	public void setCurrentLng(double currentLng) {
		this.currentLng = currentLng;
	}
}
