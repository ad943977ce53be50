package org.bravibex.csp.core.bugtracker.core;

/** Stand-in of the host's bug tracker exception of that name. */
public class UnsupportedAuthenticationModeException extends RuntimeException {

	public UnsupportedAuthenticationModeException(String message, Throwable cause) {
		super(message, cause);
	}
}
