package org.bravibex.csp.core.bugtracker.core;

/** Stand-in of the host's bug tracker exception for errors on the host's side. */
public class BugTrackerLocalException extends RuntimeException {

	public BugTrackerLocalException(String message, Throwable cause) {
		super(message, cause);
	}
}
