package com.dotools.utils;

import android.content.Context;

/**
 * Stand-in for the common library's utilities (not served by any registry): the application that
 * CommonLibrary.onApplicationCreate was given.
 */
public class Utilities {
	public static Context sApplicationContext;

	public static Context getApplicationContext() {
		return sApplicationContext;
	}
}
