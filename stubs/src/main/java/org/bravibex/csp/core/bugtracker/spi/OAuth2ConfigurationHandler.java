package org.bravibex.csp.core.bugtracker.spi;

/** Stand-in of the host's SPI that gives the OAuth2 settings of a bug tracker kind. */
public interface OAuth2ConfigurationHandler {

	void appendScope(String bugTrackerUrl, StringBuilder authorizeUrl, GenericServerOAuth2Conf config);

	DefaultOAuth2FormValues getDefaultValueForOauth2Form(String bugTrackerUrl);
}
