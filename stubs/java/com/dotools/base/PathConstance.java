package com.dotools.base;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the common library's folders (not served by any registry), under the external storage directory.
 * Callers append names to DOWNLOAD_PATH and TEMP_PATH directly, so these end with a separator.
 */
public class PathConstance {
	public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dotools" + File.separator;
	public static final String DOWNLOAD_PATH = BASE_PATH + "download" + File.separator;
	public static final String TEMP_PATH = BASE_PATH + "temp" + File.separator;
}
