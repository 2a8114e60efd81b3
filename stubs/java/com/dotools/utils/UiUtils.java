package com.dotools.utils;

import android.util.DisplayMetrics;

/**
 * Stand-in for the common library's screen helpers (not served by any registry), from the display metrics.
 */
public class UiUtils {

	private static DisplayMetrics metrics() {
		return Utilities.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static int dipToPx(int dip) {
		return Math.round(dip * metrics().density);
	}

	public static int pxToDip(int px) {
		return Math.round(px / metrics().density);
	}

	public static int getScreenWidthPixels() {
		return metrics().widthPixels;
	}

	public static int getScreenHeightPixels() {
		return metrics().heightPixels;
	}
}
