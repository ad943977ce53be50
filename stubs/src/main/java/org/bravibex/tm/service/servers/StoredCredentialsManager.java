package org.bravibex.tm.service.servers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;
import org.bravibex.tm.domain.servers.Credentials;

/** Stand-in of the host's store of the credentials that the application itself uses on a server, kept in memory. */
@Service
public class StoredCredentialsManager {

	private final Map<Long, Credentials> appLevelCredentials = new ConcurrentHashMap<>();

	public void storeAppLevelCredentials(Long serverId, Credentials credentials) {
		appLevelCredentials.put(serverId, credentials);
	}

	public Credentials findAppLevelCredentials(Long serverId) {
		return appLevelCredentials.get(serverId);
	}
}
