/*
 * Exercises the dummy Jira bug-tracker provider in two ways: through the host's REST endpoints for
 * server 1, and by calling its connector and OAuth2 handler directly. Credential checks are judged
 * by the response body, which holds either accepted or the name BugTrackerNoCredentialsException.
 * The OAuth2 defaults depend on the deployment type in the dummy server's data, and editJira
 * rewrites that type for the cloud case.
 */
package org.bravibex.tm.plugin.jirasync;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.inject.Inject;

import org.apache.commons.lang.NullArgumentException;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.csp.core.bugtracker.spi.BugTrackerConnector;
import org.bravibex.csp.core.bugtracker.spi.DefaultOAuth2FormValues;
import org.bravibex.csp.core.bugtracker.spi.GenericServerOAuth2Conf;
import org.bravibex.csp.core.bugtracker.spi.OAuth2ConfigurationHandler;
import org.bravibex.tm.domain.servers.AuthenticationProtocol;
import org.bravibex.tm.plugin.jirasync.dummy.DummyJirasyncBugtrackerConnector.NonProductionUseException;
import org.bravibex.tm.plugin.jirasync.dummy.DummyJirasyncBugtrackerProvider;

/** Jira servers of the plug-in's kind as bug trackers of the host: credentials and OAuth2 settings. */
class BugTrackerTest extends HostTestBase {

	@Inject
	private DummyJirasyncBugtrackerProvider provider;

	/**
	 * Returns the raw body whatever the status, so each test asserts on substrings.
	 */
	String check(String credentials) throws Exception {
		return call(HttpMethod.POST, "/bugtrackers/1/credentials/check", credentials).andReturn().getResponse().getContentAsString();
	}

	@Test
	void basicCredentialsAreChecked() throws Exception {
		// Only the password differs between the two calls, so the refusal shows that the value is
		// checked, not just the shape.
		assertThat(check("{\"type\":\"basic\",\"username\":\"jira-admin\",\"password\":\"secret\"}")).contains("accepted");
		assertThat(check("{\"type\":\"basic\",\"username\":\"jira-admin\",\"password\":\"wrong\"}")).contains("BugTrackerNoCredentialsException");
	}

	@Test
	void oauth2TokensAreChecked() throws Exception {
		// Here the token value alone decides the result.
		assertThat(check("{\"type\":\"oauth2\",\"accessToken\":\"token-abc\"}")).contains("accepted");
		assertThat(check("{\"type\":\"oauth2\",\"accessToken\":\"token-xyz\"}")).contains("BugTrackerNoCredentialsException");
	}

	@Test
	void oauth1aSignaturesAreChecked() throws Exception {
		// %s takes the consumer secret. It is the only part that differs between the two calls, so
		// the second refusal ties the check to that secret.
		String credentials = "{\"type\":\"oauth1a\",\"consumerKey\":\"jirasync-consumer\",\"consumerSecret\":\"%s\",\"token\":\"access-token\",\"tokenSecret\":\"token-secret\"}";
		assertThat(check(String.format(credentials, "consumer-secret"))).contains("accepted");
		assertThat(check(String.format(credentials, "other-secret"))).contains("BugTrackerNoCredentialsException");
	}

	@Test
	void legacyCredentialsGoThroughTheSameCheck() throws Exception {
		// The legacy route reports the same refused password as 422 Unprocessable Entity, not as a
		// body to search.
		call(HttpMethod.POST, "/bugtrackers/1/legacy-credentials/check", "{\"username\":\"jira-admin\",\"password\":\"wrong\"}")
			.andExpect(status().isUnprocessableEntity());
	}

	@Test
	void credentialsOfAnotherProtocolAreRefused() {
		BugTrackerConnector connector = provider.createConnector(new BugTracker("jira", jiraUrl(), DummyJirasyncBugtrackerProvider.KIND));
		// The credentials are given as a lambda returning TOKEN_AUTH, a protocol the connector
		// refuses with an IllegalArgumentException.
		assertThatThrownBy(() -> connector.checkCredentials(() -> AuthenticationProtocol.TOKEN_AUTH))
			.isInstanceOf(IllegalArgumentException.class).hasMessageStartingWith("unsupported credentials type");
	}

	@Test
	void aServerInstanceHasItsOwnOAuth2Urls() throws Exception {
		// A Server deployment gets OAuth2 URLs under the instance's own jiraUrl() and the WRITE
		// scope. The authorize URL appends the response type, client id and scope to that path.
		call(HttpMethod.GET, "/bugtrackers/1/oauth2/form-defaults")
			.andExpect(jsonPath("$.authorizationUrl").value(jiraUrl() + "/rest/oauth2/latest/authorize"))
			.andExpect(jsonPath("$.scope").value("WRITE"));
		call(HttpMethod.GET, "/bugtrackers/1/oauth2/authorize-url?clientId=c")
			.andExpect(jsonPath("$.url").value(jiraUrl() + "/rest/oauth2/latest/authorize?response_type=code&client_id=c&scope=WRITE"));
	}

	@Test
	void aCloudInstanceAsksForOfflineAccess() throws Exception {
		// Switches the dummy data to a Cloud deployment. Only the start and end of the scope list
		// are pinned, so the scopes in between may vary.
		editJira("\"deploymentType\": \"Server\"", "\"deploymentType\": \"Cloud\"");
		call(HttpMethod.GET, "/bugtrackers/1/oauth2/authorize-url?clientId=c")
			.andExpect(jsonPath("$.url").value(allOf(
				startsWith("https://auth.atlassian.com/authorize?response_type=code&client_id=c&scope=read:jira-user "),
				endsWith(" offline_access&audience=api.atlassian.com&prompt=consent"))));
	}

	@Test
	void anUnknownInstanceLeavesTheFormEmpty() {
		OAuth2ConfigurationHandler handler = provider.getOAuth2ConfigurationHandler();
		// A URL that matches no known instance gets blank defaults, and appendScope then adds only
		// a scope parameter with no value.
		DefaultOAuth2FormValues defaults = handler.getDefaultValueForOauth2Form("http://localhost:1");
		StringBuilder url = new StringBuilder(defaults.getAuthorizationUrl());
		handler.appendScope("http://localhost:1", url, new GenericServerOAuth2Conf("", "c", defaults.getScope()));
		assertThat(defaults).isEqualTo(new DefaultOAuth2FormValues("", "", ""));
		assertThat(url).hasToString("&scope=");
	}

	@Test
	void aConnectorNeedsAServer() {
		// A null server is refused with the commons-lang NullArgumentException.
		assertThatThrownBy(() -> provider.createConnector(null)).isInstanceOf(NullArgumentException.class);
	}

	@Test
	void theConnectorHasNoIssueServices() {
		BugTrackerConnector connector = provider.createConnector(new BugTracker("jira", jiraUrl(), DummyJirasyncBugtrackerProvider.KIND));
		// The dummy connector throws NonProductionUseException for issue lookups.
		assertThatThrownBy(() -> connector.findIssue("DEMO-1")).isInstanceOf(NonProductionUseException.class);
	}
}
