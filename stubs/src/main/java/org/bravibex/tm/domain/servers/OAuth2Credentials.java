package org.bravibex.tm.domain.servers;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's OAuth 2 credentials: a bearer access token. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class OAuth2Credentials implements Credentials {

	private String accessToken;

	@Override
	public AuthenticationProtocol getImplementedProtocol() {
		return AuthenticationProtocol.OAUTH_2;
	}
}
