package org.bravibex.csp.core.bugtracker.net;

import lombok.Value;

/** Stand-in of the host's legacy login and password credentials. */
@Value
public class AuthenticationCredentials {

	String username;

	String password;
}
