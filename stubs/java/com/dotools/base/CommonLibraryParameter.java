package com.dotools.base;

import android.app.Application;

/**
 * Stand-in for the common library's start-up parameters (not served by any registry): the fields ThemeApp sets.
 */
public class CommonLibraryParameter {
	public Application app;
	public String appName;
	public String masterProcessName;
	public boolean enableDebugMode;
	public boolean enableLog;
	public boolean enableFileLog;
	public String logTag;
	public boolean profileStartup;
	public int profileBufferSize;
}
