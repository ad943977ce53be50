package org.bravibex.tm.domain.servers;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** Stand-in of the host's credentials to a remote server; "type" names the protocol in JSON. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = BasicAuthenticationCredentials.class, name = "basic"),
	@JsonSubTypes.Type(value = OAuth1aCredentials.class, name = "oauth1a"),
	@JsonSubTypes.Type(value = OAuth2Credentials.class, name = "oauth2")
})
public interface Credentials {

	AuthenticationProtocol getImplementedProtocol();
}
