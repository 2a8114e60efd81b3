/*
 * Caches two persisted settings in static fields, the first-launch flag and a country ISO string.
 * Each is read from AppPreferences only on first access, and a setter writes back only when it
 * gets a value that differs from the cached one.
 */
package com.elbelix.common;

import android.content.Context;

import com.dotools.preferences.AppPreferences;

public class BaseConfig {
	private static String PREF_KEY_FIRST_LAUNCH="first_launch";
	/**
	 * Boxed so that null can mean the value has not been loaded from preferences yet.
	 */
	private static Boolean isFirstLaunch;
	
	private static String PREF_KEY_COUNTYISO = "sim_county_iso";
	private static String mCountyIso;
	
	public static Boolean isFirstLaunch(){
		if (isFirstLaunch == null) {
			isFirstLaunch = AppPreferences.getBoolean(PREF_KEY_FIRST_LAUNCH, true);
		}
		return isFirstLaunch;
	}
	
	public static void setLaunch(Boolean isFirst){
		if (!isFirst.equals(isFirstLaunch)) {
			isFirstLaunch=isFirst;
			AppPreferences.putBoolean(PREF_KEY_FIRST_LAUNCH, isFirst);
		}
	}
	
	public static String getCountyISO(Context ct){
		if (mCountyIso == null)
			mCountyIso = AppPreferences.getString(PREF_KEY_COUNTYISO,"");
			
		return mCountyIso;
	}
	
	public static void setCountyISO(Context ct, String countyISO){
		if (!countyISO.equals(mCountyIso)) {
			mCountyIso = countyISO;
			AppPreferences.putString(PREF_KEY_COUNTYISO, countyISO, false);
		}
	}

}
