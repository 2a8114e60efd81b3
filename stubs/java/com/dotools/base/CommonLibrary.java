package com.dotools.base;

import com.dotools.utils.Utilities;

/**
 * Stand-in for the common library's start-up (not served by any registry): it keeps the application.
 */
public class CommonLibrary {

	public static void onApplicationCreate(CommonLibraryParameter parameter) {
		Utilities.sApplicationContext = parameter.app;
	}
}
