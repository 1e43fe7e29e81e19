/*
 * Chainable wrapper around a SharedPreferences.Editor. get() opens the named private preferences
 * file and creates the editor, the put and remove calls queue changes on it, and commit() writes
 * them. get() has to run first, because every other instance method uses the editor it sets.
 */
package com.drarorex.fortune.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesEditor {

	private SharedPreferences.Editor editor;

	public SharedPreferencesEditor get(Context context, String settingsKey) {
		SharedPreferences settings = context.getSharedPreferences(settingsKey,
				Context.MODE_PRIVATE);
		// Calling get() again replaces the editor, so changes queued on the previous one and not
		// yet committed are not written.
		editor = settings.edit();
		return this;
	}

	public SharedPreferencesEditor putString(String key, String value) {
		editor.putString(key, value);
		return this;
	}

	public SharedPreferencesEditor putInt(String key, Integer value) {
		editor.putInt(key, value);
		return this;
	}

	public SharedPreferencesEditor putLong(String key, Long value) {
		editor.putLong(key, value);
		return this;
	}

	public SharedPreferencesEditor putBoolean(String key, Boolean value) {
		editor.putBoolean(key, value);
		return this;
	}

	public SharedPreferencesEditor putFloat(String key, Float value) {
		editor.putFloat(key, value);
		return this;
	}

	public SharedPreferencesEditor commit() {
		editor.commit();
		return this;
	}

	public SharedPreferencesEditor remove(String key) {
		editor.remove(key);
		return this;
	}

	public static SharedPreferences getSharedPreferences(Context context, String settingsKey) {
		return context.getSharedPreferences(settingsKey, Context.MODE_PRIVATE);
	}

}
