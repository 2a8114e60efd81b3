/*
 * Process-wide singleton that holds the theme center's two WebViews, the flags that pick which one
 * gets download updates, and the last theme passed to use().
 */
package com.elbelix;

import android.webkit.WebView;

public class ThemeWebViewController {

	private static ThemeWebViewController instance = null;
	private ThemeWebViewController(){}
	
	public boolean isDownloading;
	
	public boolean isWebViewChange;
	
	public boolean isError;
	
	public boolean isChildOpen;
	
	public WebView mCenterWebView;
	public WebView mDetailWebView;
	
	public static synchronized ThemeWebViewController getInstance(){
		if(instance == null){
			instance = new ThemeWebViewController();
		}
		return instance;
	}
	
	public String mThemeUsePkg;
	public String mThemeUseId;
}
