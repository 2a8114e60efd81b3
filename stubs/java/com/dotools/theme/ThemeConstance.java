package com.dotools.theme;

import com.dotools.base.PathConstance;

/**
 * Stand-in for the common library's theme folder (not served by any registry): the packed themes' folder.
 */
public class ThemeConstance {
	public static final String THEME_ZIP_PATH = PathConstance.BASE_PATH + "theme";
}
