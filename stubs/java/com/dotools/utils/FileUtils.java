package com.dotools.utils;

import java.io.File;

/**
 * Stand-in for the common library's file helpers (not served by any registry).
 */
public class FileUtils {

	/** Removes a file, or a folder with all it holds. */
	public static void delete(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
