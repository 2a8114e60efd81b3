/*
 * Exposes the generated R inner classes as static instances, so callers reach resource ids through
 * Res without importing the package-specific R.
 */
package com.elbelix.common;

import com.cydemex.flashlockscreen.theme.xhr.R;

public class Res {
	public static final R.id id = new R.id();
	public static final R.drawable drawable = new R.drawable();
	public static final R.layout layout = new R.layout();
	public static final R.string string = new R.string();
	public static final R.attr attr = new R.attr();
	public static final R.dimen dimen = new R.dimen();
}
