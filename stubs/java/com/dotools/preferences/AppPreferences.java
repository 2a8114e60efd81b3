package com.dotools.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dotools.utils.Utilities;

/**
 * Stand-in for the common library's preferences (not served by any registry): the app's shared preferences.
 */
public class AppPreferences {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Utilities.getApplicationContext());
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	/** commitNow: write before returning rather than in the background. */
	public static void putString(String key, String value, boolean commitNow) {
		SharedPreferences.Editor editor = prefs().edit().putString(key, value);
		if (commitNow) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
