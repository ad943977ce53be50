package org.bravibex.csp.core.bugtracker.spi;

import java.util.List;

import org.bravibex.csp.core.bugtracker.domain.BTIssue;
import org.bravibex.csp.core.bugtracker.domain.BTProject;
import org.bravibex.csp.core.bugtracker.domain.Category;
import org.bravibex.csp.core.bugtracker.domain.Priority;
import org.bravibex.csp.core.bugtracker.domain.User;
import org.bravibex.csp.core.bugtracker.domain.Version;
import org.bravibex.csp.core.bugtracker.net.AuthenticationCredentials;
import org.bravibex.tm.domain.servers.AuthenticationProtocol;
import org.bravibex.tm.domain.servers.Credentials;

/** Stand-in of the host's connector to one bug tracker server. */
public interface BugTrackerConnector {

	AuthenticationProtocol[] getSupportedAuthProtocols();

	boolean supports(AuthenticationProtocol mode);

	void authenticate(Credentials credentials);

	void checkCredentials(Credentials credentials);

	void authenticate(AuthenticationCredentials credentials);

	void checkCredentials(AuthenticationCredentials credentials);

	BugTrackerInterfaceDescriptor getInterfaceDescriptor();

	String makeViewIssueUrlSuffix(String issueKey);

	List<Priority> getPriorities();

	BTProject findProject(String projectName);

	BTProject findProjectById(String projectId);

	List<Version> findVersions(String projectName);

	List<Version> findVersionsById(String projectId);

	List<Version> findVersions(BTProject project);

	List<User> findUsers(String projectName);

	List<User> findUsersById(String projectId);

	List<User> findUsers(BTProject project);

	BTIssue createIssue(BTIssue issue);

	List<Category> findCategories(BTProject project);

	BTIssue findIssue(String issueKey);

	List<BTIssue> findIssues(List<String> issueKeys);
}
