package org.bravibex.tm.domain.servers;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's OAuth 1.0a credentials: the consumer and the access token, HMAC-SHA1 signed. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class OAuth1aCredentials implements Credentials {

	private String consumerKey;

	private String consumerSecret;

	private String token;

	private String tokenSecret;

	@Override
	public AuthenticationProtocol getImplementedProtocol() {
		return AuthenticationProtocol.OAUTH_1A;
	}
}
