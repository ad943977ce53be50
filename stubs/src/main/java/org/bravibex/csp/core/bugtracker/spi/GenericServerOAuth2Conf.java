package org.bravibex.csp.core.bugtracker.spi;

import lombok.Value;

/** Stand-in of the host's OAuth2 settings of a server. */
@Value
public class GenericServerOAuth2Conf {

	String authorizationUrl;

	String clientId;

	String scope;
}
