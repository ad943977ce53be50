package org.bravibex.csp.core.bugtracker.spi;

import lombok.Value;

/** Stand-in of the host's default values of the OAuth2 form of a server. */
@Value
public class DefaultOAuth2FormValues {

	String authorizationUrl;

	String accessTokenUrl;

	String scope;
}
