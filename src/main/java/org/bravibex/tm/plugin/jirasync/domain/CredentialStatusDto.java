/*
 * Immutable record of which credential levels are present, user level and application level,
 * together with the authentication protocol. All three values are fixed by the constructor and are
 * only read afterwards.
 */
package org.bravibex.tm.plugin.jirasync.domain;

import org.bravibex.tm.domain.servers.AuthenticationProtocol;

public class CredentialStatusDto {

    private final boolean hasUserLevelCredentials;
    private final boolean hasAppLevelCredentials;
    private final AuthenticationProtocol protocol;

    public CredentialStatusDto(boolean hasUserLevelCredentials, boolean hasAppLevelCredentials, AuthenticationProtocol protocol) {
        this.hasUserLevelCredentials = hasUserLevelCredentials;
        this.hasAppLevelCredentials = hasAppLevelCredentials;
        this.protocol = protocol;
    }

    public boolean isHasUserLevelCredentials() {
        return hasUserLevelCredentials;
    }

    public boolean isHasAppLevelCredentials() {
        return hasAppLevelCredentials;
    }

    public AuthenticationProtocol getProtocol() {
        return protocol;
    }
}
