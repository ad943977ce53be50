/*
 * Registers the connector kind and label, builds connectors and supplies OAuth2 settings for the
 * tracker. createConnector rejects a null tracker, takes a new prototype connector and binds the
 * tracker to it before returning it. getOAuth2ConfigurationHandler returns a handler whose two
 * methods ask JiraHelper for the instance type of a URL. A cloud type gets an extra scope, an API
 * audience, a consent prompt and hosted endpoint defaults. Other non-null types get endpoints
 * under the tracker URL, and a null type gets empty defaults.
 */
package org.bravibex.tm.plugin.jirasync.dummy;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.lang.NullArgumentException;
import org.springframework.stereotype.Service;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.csp.core.bugtracker.spi.BugTrackerConnector;
import org.bravibex.csp.core.bugtracker.spi.BugTrackerConnectorProvider;
import org.bravibex.csp.core.bugtracker.spi.DefaultOAuth2ConfigurationHandler;
import org.bravibex.csp.core.bugtracker.spi.DefaultOAuth2FormValues;
import org.bravibex.csp.core.bugtracker.spi.GenericServerOAuth2Conf;
import org.bravibex.csp.core.bugtracker.spi.OAuth2ConfigurationHandler;
import org.bravibex.tm.plugin.jirasync.helpers.JiraHelper;

@Service("jirasync.DummyJirasyncBugtrackerProvider")
public class DummyJirasyncBugtrackerProvider implements BugTrackerConnectorProvider {

	public static final String KIND = "jira.xsquash";
	public static final String LABEL = "JIRA Dummy Connector";

	/**
	 * Appended to the configured scope, after a space, only for cloud instances.
	 */
	private static final String JIRA_CLOUD_OFFLINE_ACCESS_SCOPE = "offline_access";

	/**
	 * Each get() returns a new prototype connector, so two trackers never share one.
	 */
	@Inject
	private Provider<DummyJirasyncBugtrackerConnector> provider;

	@Inject
	private Provider<JiraHelper> providerHelper;

	@Override
	public String getBugTrackerKind() {
		return KIND;
	}

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public BugTrackerConnector createConnector(BugTracker bugTracker) {

		if (bugTracker == null) {
			// The null check comes before any connector is fetched, so no connector without a
			// tracker is handed out.
			throw new NullArgumentException("bugTracker");
		}

		DummyJirasyncBugtrackerConnector connector = provider.get();
		connector.setBugTracker(bugTracker);
		return connector;
	}

	@Override
	public OAuth2ConfigurationHandler getOAuth2ConfigurationHandler() {
		// The helper is fetched once per handler and captured by both overridden methods.
		JiraHelper jiraHelper = providerHelper.get();
		return new DefaultOAuth2ConfigurationHandler() {
			// cloud instances also get the offline_access scope, the API audience and a consent prompt
			@Override
			public void appendScope(String bugTrackerUrl, StringBuilder bld, GenericServerOAuth2Conf config) {
				String jiraInstanceType = jiraHelper.getJiraInstanceType(bugTrackerUrl);
				// A null type does not throw here; equalsIgnoreCase returns false, so it takes the
				// plain branch. For example, cloud with config scope "read" gives "&scope=read
				// offline_access", followed by the audience and prompt parameters.
				if ("cloud".equalsIgnoreCase(jiraInstanceType)) {
					bld.append("&scope=");
					bld.append(config.getScope()).append(" ").append(JIRA_CLOUD_OFFLINE_ACCESS_SCOPE);
					bld.append("&audience=api.atlassian.com");
					bld.append("&prompt=consent");
				} else {
					bld.append("&scope=");
					bld.append(config.getScope());
				}
			}

			@Override
			public DefaultOAuth2FormValues getDefaultValueForOauth2Form(String bugTrackerUrl) {
				String jiraInstanceType = jiraHelper.getJiraInstanceType(bugTrackerUrl);
				// Checked before the cloud test, so an unrecognised URL gets three empty form
				// values.
				if (jiraInstanceType == null) {
					return new DefaultOAuth2FormValues("", "", "");
				} else if ("cloud".equalsIgnoreCase(jiraInstanceType)) {
					return new DefaultOAuth2FormValues("https://auth.atlassian.com/authorize",
							"https://auth.atlassian.com/oauth/token",
							"read:jira-user read:jira-work write:jira-work manage:jira-configuration manage:jira-project read:sprint:jira-software read:project:jira read:issue-details:jira read:board-scope:jira-software read:jql:jira read:board-scope.admin:jira-software");
				} else {
					// Endpoints are derived from the tracker URL: a base URL B gives B +
					// "/rest/oauth2/latest/token" as the token endpoint, with scope "WRITE".
					return new DefaultOAuth2FormValues(bugTrackerUrl + "/rest/oauth2/latest/authorize",
							bugTrackerUrl + "/rest/oauth2/latest/token", "WRITE");
				}
			}
		};
	}
}
