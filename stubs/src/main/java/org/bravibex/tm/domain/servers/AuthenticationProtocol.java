package org.bravibex.tm.domain.servers;

/** Stand-in of the host's authentication protocols of remote servers. */
public enum AuthenticationProtocol {
	BASIC_AUTH,
	OAUTH_1A,
	OAUTH_2,
	TOKEN_AUTH
}
