package org.bravibex.tm.domain.servers;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's login and password credentials. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class BasicAuthenticationCredentials implements Credentials {

	private String username;

	private char[] password;

	@Override
	public AuthenticationProtocol getImplementedProtocol() {
		return AuthenticationProtocol.BASIC_AUTH;
	}
}
