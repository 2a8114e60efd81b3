package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's response (not served by any registry): its result.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
