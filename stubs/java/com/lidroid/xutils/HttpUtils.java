package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Stand-in for xUtils 2's HttpUtils (not served by any registry): downloads, each on its own thread.
 */
public class HttpUtils {
	private final int mTimeout;

	public HttpUtils(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * autoRename is ignored in this stub, unlike xUtils 2, which renames the finished file after
	 * the name the response gives.
	 */
	public <T> HttpHandler<T> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<T> callback) {
		HttpHandler<T> handler = new HttpHandler<T>(url, new File(target), autoResume, mTimeout, callback);
		new Thread(handler).start();
		return handler;
	}
}
