/*
 * Download callback for theme packages requested from the web page. It sends progress to whichever
 * WebView is showing. On success it copies the file into the theme store and switches the page
 * button to "use". ThemeWebViewController.isDownloading is set on start and cleared on success,
 * failure or cancel.
 */
package com.elbelix;

import android.content.Context;

import com.dotools.theme.ThemeUtils;
import com.dotools.thread.ThreadPool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

public class WebDLCallBack extends BaseRequestCallBack {

	public WebDLCallBack(Context mContext, String mDlUrl, String apkPath, String pkgName,
			String elementId, String version, String type) {
		super(mDlUrl, apkPath, pkgName, elementId, version, type);
	}

	/**
	 * progress, elementId and type are inherited from the base callback.
	 */
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		// Across the four branches, the detail WebView is the target whenever isChildOpen is true,
		// and the center WebView otherwise. For example, elementId "e1", progress 40 and type
		// "theme" load javascript:setProgress('e1',40,'theme').
		if (ThemeWebViewController.getInstance().isDownloading
				&& ThemeWebViewController.getInstance().isWebViewChange
				&& ThemeWebViewController.getInstance().isChildOpen) {
			ThemeWebViewController.getInstance().mDetailWebView
					.loadUrl("javascript:setProgress('" + elementId + "',"
							+ progress + ",'" + type + "')");
		} else if (ThemeWebViewController.getInstance().isDownloading
				&& ThemeWebViewController.getInstance().isWebViewChange
				&& !ThemeWebViewController.getInstance().isChildOpen) {
			ThemeWebViewController.getInstance().mCenterWebView
					.loadUrl("javascript:setProgress('" + elementId + "',"
							+ progress + ",'" + type + "')");
		} else if (ThemeWebViewController.getInstance().isChildOpen) {
			ThemeWebViewController.getInstance().mDetailWebView
					.loadUrl("javascript:setProgress('" + elementId + "',"
							+ progress + ",'" + type + "')");
		} else {
			ThemeWebViewController.getInstance().mCenterWebView
					.loadUrl("javascript:setProgress('" + elementId + "',"
							+ progress + ",'" + type + "')");
		}
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// Cleared at once, before the copy starts, so later routing no longer sees a running
		// download.
		ThemeWebViewController.getInstance().isDownloading=false;
		ThreadPool.runOnPool(new Runnable() {
			@Override
			public void run() {
				// The copy into the theme store runs on a pool thread. Only after it returns does
				// the page get setButton with "use" and a statDownload call, posted to the UI
				// thread because WebView calls must run there.
				ThemeUtils.themeCenterDownLoadCopy(new File(mApkPath), themePkg, "");
				ThreadPool.runOnUi(new Runnable() {
					
					@Override
					public void run() {
						if (ThemeWebViewController.getInstance().isChildOpen) {
							ThemeWebViewController.getInstance().mDetailWebView
									.loadUrl("javascript:setButton('" + elementId
											+ "','" + "use','" + type + "')");
							ThemeWebViewController.getInstance().mDetailWebView
									.loadUrl(
											"javascript:statDownload('" + elementId
													+ "','" + type + "')");

						} else {
							ThemeWebViewController.getInstance().mCenterWebView
									.loadUrl("javascript:setButton('" + elementId
											+ "','" + "use','" + type + "')");
							ThemeWebViewController.getInstance().mCenterWebView
									.loadUrl(
											"javascript:statDownload('" + elementId
													+ "','" + type + "')");
						}
					}
				});
			}
		});
		// Runs immediately, without waiting for the pooled copy to finish.
		super.onSuccess(responseInfo);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		super.onFailure(error, msg);
		ThemeWebViewController.getInstance().isDownloading=false;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		ThemeWebViewController.getInstance().isDownloading=false;
	}

	

	@Override
	public void onStart() {
		ThemeWebViewController.getInstance().isDownloading=true;
		super.onStart();
	}
	
	
}
