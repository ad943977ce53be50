package org.bravibex.csp.core.bugtracker.spi;

/** Stand-in of the host's base class of OAuth2 configuration handlers. */
public abstract class DefaultOAuth2ConfigurationHandler implements OAuth2ConfigurationHandler {
}
