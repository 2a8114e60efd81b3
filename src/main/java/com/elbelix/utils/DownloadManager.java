/*
 * Starts and cancels file downloads keyed by URL. A lock-screen URL naming googleplay is handed to
 * HttpHelper.sendGet. Any other URL, when the network is up, starts an xUtils download whose
 * handler is recorded in the shared mMap so cancel and cancelAll can stop it later. The static
 * isAllCancel flag is cleared by each such download and set by cancelAll, so repeated cancelAll
 * calls do nothing until another download starts.
 */
package com.elbelix.utils;

import android.content.Context;
import android.widget.Toast;

import com.cydemex.flashlockscreen.theme.xhr.R;
import com.dotools.utils.NetWorkUtils;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.common.Constans;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DownloadManager {
	public static final String GOOGLEPLAY = "googleplay";
	private static DownloadManager mInstance = null;
	/**
	 * Set by cancelAll and cleared by each download that reaches the network branch; while true,
	 * cancelAll returns at once.
	 */
	private static boolean isAllCancel = false;

	/**
	 * Created on the first network download with 10000 passed to its constructor, then reused for
	 * all later downloads.
	 */
	HttpUtils mDLHttpUtils;

	/**
	 * Maps each download URL to its latest handler; a second download of the same URL replaces the
	 * entry.
	 */
	public static Map<String, HttpHandler> mMap = Collections
			.synchronizedMap(new HashMap<String, HttpHandler>());
	public static Map<String, Integer> mDLProgressMap = Collections
			.synchronizedMap(new HashMap<String, Integer>());

	public static DownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadManager();
		}
		return mInstance;
	}

	public void download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) {

		// URLs that start with the lock-screen prefix and contain "googleplay" are not downloaded;
		// sendGet queries them in the background and may open Google Play instead.
		if (url.startsWith(Constans.THEME_LOCKSCREEN_DOWN_URL_PREFIX)
				&& url.contains(GOOGLEPLAY)) {
			HttpHelper.sendGet(url);
		} else {
			isAllCancel = false;
			if (NetWorkUtils.isNetworkAvailable(Utilities
					.getApplicationContext())) {
				if (mDLHttpUtils == null) {
					mDLHttpUtils = new HttpUtils(10000);
				}
				if (url.contains(Constans.THEME_LOCKSCREEN_DOWN_URL_PREFIX)) {// 锁屏下载前先取消同地址的旧任务并删除旧文件
					cancel(url);
					// The file removed is the fixed lock-screen path, not the target argument; a
					// directory at that path is left in place.
					File file = new File(Constans.THEME_LOCK_DL_PATH);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				HttpHandler<File> mHttpHandler = mDLHttpUtils.download(url,
						target, autoResume, autoRename, callback);
				// Recorded under the URL so cancel(url) can later stop this transfer.
				mMap.put(url, mHttpHandler);
			} else {
				Toast.makeText(Utilities.getApplicationContext(),
						Utilities.getApplicationContext().getString(R.string.theme_dl_net_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Unknown URLs are ignored; a known one is cancelled and removed, so a second call does
	 * nothing.
	 */
	public void cancel(String downloadUrl) {
		if (mMap.containsKey(downloadUrl)) {
			mMap.get(downloadUrl).cancel();
			mMap.remove(downloadUrl);
		}
	}

	public static void cancelAll() {
		if (mMap.size() == 0 || isAllCancel)
			return;
		isAllCancel = true;
		// 先复制一份，再逐个取消
		Map<String, HttpHandler> newMap = new HashMap<String, HttpHandler>();
		Set<Map.Entry<String, HttpHandler>> entryset = mMap.entrySet();
		Iterator<Map.Entry<String, HttpHandler>> it = entryset.iterator();
		while (it.hasNext()) {
			Map.Entry<String, HttpHandler> entry = it.next();
			HttpHandler handler = entry.getValue();
			String url = entry.getKey();
			newMap.put(url, handler);
		}

		Set<Map.Entry<String, HttpHandler>> entryset1 = newMap.entrySet();
		it = entryset1.iterator();
		while (it.hasNext()) {
			Map.Entry<String, HttpHandler> entry = it.next();
			HttpHandler handler = entry.getValue();
			// Handlers are cancelled but left in mMap; only cancel(url) removes entries.
			handler.cancel();
		}
	}
}
