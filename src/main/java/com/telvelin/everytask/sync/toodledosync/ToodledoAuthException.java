package com.telvelin.everytask.sync.toodledosync;

/**
 * A failed Toodledo call. Errors the server reports carry "Toodledo Error Code N" in the message.
 */
public class ToodledoAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public ToodledoAuthException(String message) {
		super(message);
	}
}
