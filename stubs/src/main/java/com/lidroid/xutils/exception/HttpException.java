// Stand-in for xUtils' HttpException (no registry serves xUtils): an HTTP error status or the
// I/O error that ended a request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
