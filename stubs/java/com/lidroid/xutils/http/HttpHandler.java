/*
 * A plain Runnable that the caller starts on a thread of its own, unlike xUtils 2, where
 * HttpHandler is an async task run on the library's thread pool.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2's request handler (not served by any registry): downloads a URL to a file on its own
 * thread, continuing a partial file when asked, and calls the callback back on the main thread until cancelled.
 */
public class HttpHandler<T> implements Runnable {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final String mUrl;
	private final File mTarget;
	private final boolean mAutoResume;
	private final int mTimeout;
	private final RequestCallBack<T> mCallBack;
	private volatile boolean mCancelled;

	public HttpHandler(String url, File target, boolean autoResume, int timeout, RequestCallBack<T> callBack) {
		mUrl = url;
		mTarget = target;
		mAutoResume = autoResume;
		mTimeout = timeout;
		mCallBack = callBack;
	}

	public void cancel() {
		mCancelled = true;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onCancelled();
			}
		});
	}

	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onStart();
			}
		});
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(mTimeout);
			connection.setReadTimeout(mTimeout);
			long current = mAutoResume && mTarget.isFile() ? mTarget.length() : 0;
			if (current > 0) {
				connection.setRequestProperty("Range", "bytes=" + current + "-");
			}
			final int status = connection.getResponseCode();
			if (status >= 300) {
				fail(new HttpException(status + " " + connection.getResponseMessage()));
				return;
			}
			if (status != HttpURLConnection.HTTP_PARTIAL) {
				current = 0;
			}
			long total = current + connection.getContentLengthLong();
			mTarget.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(mTarget, current > 0);
			byte[] buffer = new byte[4096];
			long lastReport = SystemClock.uptimeMillis();
			int n;
			while (!mCancelled && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				current += n;
				if (SystemClock.uptimeMillis() - lastReport >= mCallBack.getRate()) {
					lastReport = SystemClock.uptimeMillis();
					loading(total, current);
				}
			}
			out.close();
			in.close();
			if (mCancelled) {
				return;
			}
			loading(total, current);
			post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					mCallBack.onSuccess(new ResponseInfo<T>((T) mTarget));
				}
			});
		} catch (IOException e) {
			fail(new HttpException(e));
		}
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onLoading(total, current, false);
			}
		});
	}

	private void fail(final HttpException error) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onFailure(error, error.getMessage());
			}
		});
	}

	/** Runs a callback on the main thread, unless the request was cancelled before it ran. */
	private void post(final Runnable callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					callback.run();
				}
			}
		});
	}
}
