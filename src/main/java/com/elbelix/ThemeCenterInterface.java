/*
 * Exposes methods to a WebView's JavaScript so a theme-center page can start and cancel theme
 * downloads, read the init JSON, apply a theme and set the native title. Downloads go to the
 * shared DownloadManager with a WebDLCallBack that pushes progress back into the page. use()
 * records the chosen package and element in the ThemeWebViewController singleton, then either
 * applies the theme or prompts to install or update the lock-screen app. Bridge methods run off
 * the UI thread, so view changes are posted through ThreadPool.runOnUi.
 */
package com.elbelix;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.dotools.thread.ThreadPool;
import com.dotools.utils.Utilities;
import com.elbelix.common.Constans;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.DownloadManager;

import java.io.File;

public class ThemeCenterInterface {

	private Activity mThemeCenterActivity;
	private TextView mThemeTitle;
	private ViewGroup mThemeCenterRootView;
	
	public ThemeCenterInterface(TextView tvTitle,ViewGroup mRootView,Activity activity){
		this.mThemeTitle = tvTitle;
		this.mThemeCenterRootView = mRootView;
		this.mThemeCenterActivity = activity;
	}
	
	/**
	 * The package name becomes part of the download path. A name that isPackageName rejects ends
	 * the call silently, and no callback is created. The callback is given the same derived file
	 * location that the download writes to.
	 */
	@JavascriptInterface 
	public void dlByWeb(String url,String version, String pkgName,
			String elementId, String type) {
		if (!isPackageName(pkgName)) {
			return;
		}
		DownloadManager.getInstance().download(url, BusinessUtils.getThemeDLPath(pkgName), true, 
				false, new WebDLCallBack(Utilities.getApplicationContext(), url, BusinessUtils.getThemeDLPath(pkgName), pkgName, elementId, version, type));
	}

	/**
	 * Rejects null, empty, any '/' or '\\', the platform separator and any "..". For example,
	 * "a/b" and "x..y" fail while "com.foo.theme" passes, so the name cannot move the download
	 * path out of its folder.
	 */
	private static boolean isPackageName(String pkgName) {
		return pkgName != null && pkgName.length() > 0
				&& pkgName.indexOf('/') < 0 && pkgName.indexOf('\\') < 0
				&& pkgName.indexOf(File.separatorChar) < 0
				&& !pkgName.contains("..");
	}

	@JavascriptInterface
	public String getInitJson() {
		return BusinessUtils.getInitJson(Utilities.getApplicationContext());
	}

	@JavascriptInterface 
	public void use(String type,final String themePkg,String elementId) {
		// These are stored before the type is checked, so the controller keeps the last request
		// even for types other than "theme".
		ThemeWebViewController.getInstance().mThemeUsePkg = themePkg;
		ThemeWebViewController.getInstance().mThemeUseId = elementId;
		if(type.equals("theme")){
			// The theme is applied only when the lock-screen app is installed and reports theme
			// support. The checks below cover the other two cases.
			if(BusinessUtils.hasAPKInstall("com.dotools.flashlockscreen")&&BusinessUtils.isSupportTheme()){
				ThreadPool.runOnUi(new Runnable() {
					
					@Override
					public void run() {
						BusinessUtils.useTheme(themePkg, mThemeCenterRootView);
					}
				});
			}
			// When the app is not installed, the dialog flag tells whether the lock-screen APK has
			// already been fully downloaded.
			if(!BusinessUtils.hasAPKInstall("com.dotools.flashlockscreen")){
				if(BusinessUtils.hasDownloadCmpl(Constans.THEME_LOCK_DL_PATH)){
					BusinessUtils.alertDialog("install", true, mThemeCenterActivity);
				}else{
					BusinessUtils.alertDialog("install", false, mThemeCenterActivity);
				}
			}else if(!BusinessUtils.isSupportTheme()){
				File file = new File(Constans.THEME_LOCK_DL_PATH);
				if(file.exists()&&file.isFile()){
					file.delete();
				}
				BusinessUtils.alertDialog("update", false, mThemeCenterActivity);
			}
		}
	}

	/**
	 * Cancels by URL, then returns the last progress recorded under type + "_" + pkgName (for
	 * example "theme_com.foo.theme"), or -1 when no entry exists.
	 */
	@JavascriptInterface
	public int CancelDL(String url, String elementId, String type, String pkgName) {
		DownloadManager.getInstance().cancel(url);
		return DownloadManager.mDLProgressMap.get(type+"_"+pkgName)==null?-1:DownloadManager.mDLProgressMap.get(type+"_"+pkgName).intValue();
	}

	@JavascriptInterface
	public void openGooglePlay(String pkgName) {
		BusinessUtils.openGooglePlay(pkgName);
	}

	/**
	 * The text change is posted to the UI thread because a TextView must be touched there. If no
	 * title view was given, nothing happens.
	 */
	@JavascriptInterface
	public void setTitle(final String title){
		ThreadPool.runOnUi(new Runnable() {
			@Override
			public void run() {
				if(mThemeTitle!=null){
					mThemeTitle.setText(title);
				}
			}
		});
	}
}
