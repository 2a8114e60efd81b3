package com.dotools.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the common library's threads (not served by any registry): a pool and the main thread.
 */
public class ThreadPool {
	private static final ExecutorService sPool = Executors.newCachedThreadPool();
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	public static void runOnPool(Runnable r) {
		sPool.execute(r);
	}

	public static void runOnUi(Runnable r) {
		sUiHandler.post(r);
	}

	public static void postOnUiDelayed(Runnable r, long delayMillis) {
		sUiHandler.postDelayed(r, delayMillis);
	}
}
