/*
 * Checks tracker credentials and otherwise refuses every issue-management call. The provider
 * builds each connector and calls setBugTracker on it, which must happen before a credential
 * check. Each check goes through checkCredentials(Credentials), which filters the protocol against
 * JiraClient.PROTOCOLS. It then opens a new JiraClient from the injected provider, initializes it
 * with the stored tracker and the credentials, asks it to check them and closes it. Both
 * authenticate overloads do nothing, and the descriptor, URL, lookup and creation methods all
 * throw NonProductionUseException.
 */
package org.bravibex.tm.plugin.jirasync.dummy;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import lombok.SneakyThrows;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.bravibex.csp.core.bugtracker.core.BugTrackerLocalException;
import org.bravibex.csp.core.bugtracker.core.BugTrackerNoCredentialsException;
import org.bravibex.csp.core.bugtracker.core.BugTrackerRemoteException;
import org.bravibex.csp.core.bugtracker.core.ProjectNotFoundException;
import org.bravibex.csp.core.bugtracker.core.UnsupportedAuthenticationModeException;
import org.bravibex.csp.core.bugtracker.domain.BTIssue;
import org.bravibex.csp.core.bugtracker.domain.BTProject;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.csp.core.bugtracker.domain.Category;
import org.bravibex.csp.core.bugtracker.domain.Priority;
import org.bravibex.csp.core.bugtracker.domain.User;
import org.bravibex.csp.core.bugtracker.domain.Version;
import org.bravibex.csp.core.bugtracker.net.AuthenticationCredentials;
import org.bravibex.csp.core.bugtracker.spi.BugTrackerConnector;
import org.bravibex.csp.core.bugtracker.spi.BugTrackerInterfaceDescriptor;
import org.bravibex.tm.domain.servers.AuthenticationProtocol;
import org.bravibex.tm.domain.servers.BasicAuthenticationCredentials;
import org.bravibex.tm.domain.servers.Credentials;
import org.bravibex.tm.plugin.jirasync.client.JiraClient;

/**
 * Prototype scope gives every provider.get() lookup a new instance, so each connector keeps its
 * own bugTracker rather than sharing one across trackers.
 */
@Component
@Scope("prototype")
public class DummyJirasyncBugtrackerConnector implements BugTrackerConnector {

	/**
	 * Supplies a fresh JiraClient for each credential check; that client is closed when the check
	 * ends and is never kept in a field.
	 */
	@Inject
	private Provider<JiraClient> provider;

	/**
	 * The tracker handed to the client in checkCredentials; it stays null until setBugTracker is
	 * called, so that call has to come first.
	 */
	private BugTracker bugTracker;

	public void setBugTracker(BugTracker bugTracker) {
		this.bugTracker = bugTracker;
	}

	@Override
	public AuthenticationProtocol[] getSupportedAuthProtocols() {
		// A fixed set of three protocols, built anew on each call; supports below consults
		// JiraClient.PROTOCOLS instead of this array.
		return new AuthenticationProtocol[] { AuthenticationProtocol.BASIC_AUTH, AuthenticationProtocol.OAUTH_1A,
				AuthenticationProtocol.OAUTH_2 };
	}

	@Override
	public boolean supports(AuthenticationProtocol mode) {
		return JiraClient.PROTOCOLS.contains(mode);
	}

	@Override
	public void authenticate(Credentials credentials) throws UnsupportedAuthenticationModeException {
		// no-op
	}

	@Override
	@SneakyThrows
	public void checkCredentials(Credentials credentials)
			throws BugTrackerNoCredentialsException, BugTrackerRemoteException {

		AuthenticationProtocol protocol = credentials.getImplementedProtocol();

		// Protocols outside JiraClient.PROTOCOLS are rejected before any client is created, so no
		// remote call is made for them.
		if (!JiraClient.PROTOCOLS.contains(protocol)) {
			throw new IllegalArgumentException("unsupported credentials type : " + credentials.getClass().getSimpleName()
					+ ". Only BasicAuthenticationCredentials or OAuth1aCredentials are supported.");
		}

		// Try-with-resources closes the client even when initialize or checkCredentials throws,
		// which requires JiraClient to be AutoCloseable.
		try (JiraClient client = provider.get()) {
			// The client is first bound to this connector's tracker and the given credentials;
			// only then can it check them.
			client.initialize(bugTracker, credentials);
			client.checkCredentials();

		}
	}
	
	@Override
	public void authenticate(AuthenticationCredentials authenticationCredentials) {
		// no-op
	}
	
	@Override
	public void checkCredentials(AuthenticationCredentials authenticationCredentials)
			throws BugTrackerNoCredentialsException, BugTrackerRemoteException {
		
		// Username and password are wrapped as basic credentials; a null password makes
		// toCharArray throw NullPointerException before any check runs.
		BasicAuthenticationCredentials creds = new BasicAuthenticationCredentials(
				authenticationCredentials.getUsername(),
				authenticationCredentials.getPassword().toCharArray());

		// Delegating reuses the protocol filter and the client round trip of the other overload.
		checkCredentials(creds);

	}
	

	@Override
	public BugTrackerInterfaceDescriptor getInterfaceDescriptor() {
		// Like every lookup and issue method below, this throws a new NonProductionUseException,
		// leaving credential checks as the only working service.
		throw new NonProductionUseException();
	}
	
	@Override
	public String makeViewIssueUrlSuffix(String issueKey) {
		throw new NonProductionUseException();
	}

	/* *********************** non-implemented services ************************* */

	@Override
	public List<Priority> getPriorities() throws BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public BTProject findProject(String projectName) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public BTProject findProjectById(String projectId) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public List<Version> findVersions(String projectName) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public List<Version> findVersionsById(String projectId) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public List<Version> findVersions(BTProject btProject) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public List<User> findUsers(String projectName) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public List<User> findUsersById(String projectId) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public List<User> findUsers(BTProject btProject) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public BTIssue createIssue(BTIssue btIssue) throws BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public List<Category> findCategories(BTProject btProject) throws ProjectNotFoundException, BugTrackerRemoteException {
		throw new NonProductionUseException();
	}

	@Override
	public BTIssue findIssue(String issueKey) {
		throw new NonProductionUseException();
	}

	@Override
	public List<BTIssue> findIssues(List<String> issueKeys) {
		throw new NonProductionUseException();
	}

	/**
	 * Each throwing method builds a new instance; all of them carry the same fixed message and
	 * pass null as the second constructor argument.
	 */
	public static final class NonProductionUseException extends BugTrackerLocalException {

		public NonProductionUseException() {
			super(
					"This is a dummy JIRA connector. It's a placeholder that allow to register your JIRA instance in the Bugtracker administration panel even when the plugin 'jira.rest' is not deployed. It allows the synchronization plug to work properly but won't provide for any issue managemement functionalities. The JIRA instances registered using this plugin should not be bound to a Squash project as its bugtracker.",
					null);
		}

	}

}
