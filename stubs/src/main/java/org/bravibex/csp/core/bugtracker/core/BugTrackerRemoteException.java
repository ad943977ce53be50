package org.bravibex.csp.core.bugtracker.core;

/** Stand-in of the host's bug tracker exception of that name. */
public class BugTrackerRemoteException extends RuntimeException {

	public BugTrackerRemoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
