package com.telvelin.everytask.network.api;

/**
 * A sync server request that failed; the message carries the HTTP status, e.g. "HTTP 401 Unauthorized".
 */
public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestException(String message) {
		super(message);
	}
}
