package org.bravibex.csp.core.bugtracker.core;

/** Stand-in of the host's bug tracker exception of that name. */
public class BugTrackerNoCredentialsException extends RuntimeException {

	public BugTrackerNoCredentialsException(String message, Throwable cause) {
		super(message, cause);
	}
}
