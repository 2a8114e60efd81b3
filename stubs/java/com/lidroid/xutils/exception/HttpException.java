package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HTTP error (not served by any registry): an HTTP error status or an I/O error.
 */
public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
