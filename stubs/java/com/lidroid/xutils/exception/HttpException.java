package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HTTP error (not served by any registry): an HTTP error status or an I/O error.
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
