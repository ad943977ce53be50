package org.bravibex.csp.core.bugtracker.core;

/** Stand-in of the host's bug tracker exception of that name. */
public class ProjectNotFoundException extends RuntimeException {

	public ProjectNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
