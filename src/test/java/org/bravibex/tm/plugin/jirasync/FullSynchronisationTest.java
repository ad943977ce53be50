/*
 * Runs full synchronisations end to end on project 1. Each test creates a filter synchronisation
 * through the REST API, triggers it through the synchronize endpoint and inspects the project's
 * requirements, and the assertions depend on their index order. editJira changes the dummy Jira
 * data. Shared state that a test alters is reset in a finally block so later tests see the
 * defaults. One test skips the REST layer and drives the Jira client and the importer by hand, in
 * the order they need.
 */
package org.bravibex.tm.plugin.jirasync;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jirasync.com.atlassian.jira.rest.client.api.domain.Issue;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;
import org.bravibex.tm.domain.milestone.Milestone;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.domain.servers.BasicAuthenticationCredentials;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.client.JiraClient;
import org.bravibex.tm.plugin.jirasync.domain.JiraRemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.importer.ImporterState;
import org.bravibex.tm.plugin.jirasync.importer.JiraRequirementImporter;
import org.bravibex.tm.plugin.jirasync.service.ConfigurationService;
import org.bravibex.tm.plugin.jirasync.service.SynchronisationEffectiveConfiguration;
import org.bravibex.tm.plugin.jirasync.service.finder.RemoteRequirementKeys;
import org.bravibex.tm.service.plugin.PluginFinderService;
import org.bravibex.tm.service.servers.StoredCredentialsManager;

/** The full synchronisation: the issues of a Jira filter or board become requirements of the project. */
class FullSynchronisationTest extends HostTestBase {

	@PersistenceContext
	private EntityManager entityManager;

	@Inject
	private PluginFinderService pluginFinderService;

	@Inject
	private StoredCredentialsManager credentialsManager;

	@Inject
	private ConfigurationService configurationService;

	@Inject
	private Provider<JiraClient> clientProvider;

	@Inject
	private Provider<JiraRequirementImporter> importerProvider;

	/**
	 * The JSON is built by concatenation, so the name must need no escaping. Every synchronisation
	 * reads filter 10000 into the folder Jira/<name>, and serverId picks the dummy server.
	 */
	String filterSynchronisation(int serverId, String name) throws Exception {
		return SynchronisationApiTest.id(call(HttpMethod.POST, "/projects/1/synchronisations", "{\"name\":\"" + name + "\",\"server_id\":"
				+ serverId + ",\"select_type\":\"FILTER\",\"select_value\":\"10000\",\"synchronisation_path\":\"Jira/" + name + "\"}"));
	}

	ResultActions synchronize(String id) throws Exception {
		return call(HttpMethod.GET, "/synchronisations/" + id + "/synchronize");
	}

	ResultActions requirements() throws Exception {
		return call(HttpMethod.GET, "/projects/1/requirements");
	}

	@Test
	void aFirstRunMakesARequirementOfEachIssueOfEveryPage() throws Exception {
		// maxResults 1 makes every page hold a single issue, so four requirements arriving proves
		// the run follows every page.
		editJira("\"maxResults\": 50", "\"maxResults\": 1");
		synchronize(filterSynchronisation(1, "Demo")).andExpect(jsonPath("$.status").value("Success"))
			.andExpect(jsonPath("$.last_sync_date").value(not("Never")));
		requirements().andExpect(jsonPath("$", hasSize(4)))
			.andExpect(jsonPath("$[1].path").value("/Demo/Jira/Demo/A customer can log in"))
			.andExpect(jsonPath("$[1].reference").value("DEMO-2"))
			.andExpect(jsonPath("$[1].criticality").value("CRITICAL"))
			.andExpect(jsonPath("$[1].description").value(containsString("<img src=\"/secure/attachment/10042/screen.png\">")))
			.andExpect(jsonPath("$[1].description").value(containsString("Attachments: <a href=\"" + jiraUrl() + "/rest/api/2/attachment/content/10042\"")))
			.andExpect(jsonPath("$[1].remote_parent_key").isEmpty())
			.andExpect(jsonPath("$[2].remote_parent_key").value("DEMO-2"))
			.andExpect(jsonPath("$[0].high_level").value(false))
			.andExpect(jsonPath("$[3].events").value(contains("SyncRequirementCreation " + jiraUrl() + "/browse/DEMO-4")));
	}

	@Test
	void aSecondRunUpdatesTheSameRequirementAndKeepsItsMilestones() throws Exception {
		String id = filterSynchronisation(1, "Demo");
		synchronize(id);
		// The milestone is attached between the runs, outside the synchronisation, so the second
		// run must leave it in place.
		Milestone milestone = new Milestone("1.0");
		entityManager.persist(milestone);
		entityManager.createQuery("select v from RequirementVersion v where v.reference = 'DEMO-2'", RequirementVersion.class)
			.getSingleResult().getMilestones().add(milestone);
		// Renaming the issue in the dummy data makes the second run an update. The result is still
		// four requirements, with the new name and an update event after the creation event.
		editJira("A customer can log in", "A customer logs in");
		synchronize(id).andExpect(jsonPath("$.status").value("Success")).andExpect(jsonPath("$.last_status").value("Success"));
		requirements().andExpect(jsonPath("$", hasSize(4)))
			.andExpect(jsonPath("$[1].name").value("A customer logs in"))
			.andExpect(jsonPath("$[1].milestones").value(contains("1.0")))
			.andExpect(jsonPath("$[1].events").value(contains("SyncRequirementCreation " + jiraUrl() + "/browse/DEMO-2",
					"SyncRequirementUpdate " + jiraUrl() + "/browse/DEMO-2")));
	}

	@Test
	void anEpicBecomesHighLevelOnlyWithThePremiumPlugin() throws Exception {
		synchronize(filterSynchronisation(1, "Basic"));
		// Sets a private flag on the finder service to act as if the premium plugin were
		// installed; the finally block resets it.
		ReflectionTestUtils.setField(pluginFinderService, "premiumPluginInstalled", true);
		try {
			synchronize(filterSynchronisation(1, "Premium"));
		} finally {
			ReflectionTestUtils.setField(pluginFinderService, "premiumPluginInstalled", false);
		}
		// Two runs under different names make eight requirements, four from each run. Only the
		// fifth, the first of the premium run, is high-level.
		requirements().andExpect(jsonPath("$[*].high_level").value(contains(false, false, false, false, true, false, false, false)));
	}

	@Test
	void aCloudServerPointsImagesAtTheAttachments() throws Exception {
		synchronize(filterSynchronisation(2, "Cloud"));
		// Server 2 is a cloud deployment, so the image source is the attachment content URL
		// instead of the /secure path.
		requirements().andExpect(jsonPath("$[1].description")
			.value(containsString("<img src=\"" + jiraUrl() + "/rest/api/2/attachment/content/10042\">")));
	}

	@Test
	void aFieldThatCannotBeConvertedIsSkippedAndReportedUntilItsValueIsMapped() throws Exception {
		// Blocker has no value mapping, so the first run is a Partial success. Criticality stays
		// UNDEFINED while the rest of the issue, such as its name, is still imported, and
		// last_successful_sync_date stays Never.
		editJira("\"Critical\"", "\"Blocker\"");
		String id = filterSynchronisation(1, "Demo");
		synchronize(id).andExpect(jsonPath("$.status").value("Partial success"))
			.andExpect(jsonPath("$.last_successful_sync_date").value("Never"));
		requirements().andExpect(jsonPath("$[1].criticality").value("UNDEFINED")).andExpect(jsonPath("$[1].name").value("A customer can log in"));
		// The script parses to criticality: {Blocker: critical}, which
		// SynchronisationEffectiveConfiguration reads as a value mapping, so the next run converts
		// Blocker and reports Success.
		call(HttpMethod.POST, "/projects/1/value-mappings-script", "{\"script\":\"criticality:\\n  Blocker: critical\\n\"}");
		synchronize(id).andExpect(jsonPath("$.status").value("Success"));
		requirements().andExpect(jsonPath("$[1].criticality").value("CRITICAL"));
	}

	@Test
	void aRunThatJiraRefusesFails() throws Exception {
		// Stores a wrong password for server 1. Jira refuses the run, which reports Failure and
		// creates nothing; the finally block restores the working password.
		credentialsManager.storeAppLevelCredentials(1L, new BasicAuthenticationCredentials("jira-admin", "wrong".toCharArray()));
		try {
			synchronize(filterSynchronisation(1, "Demo")).andExpect(jsonPath("$.status").value("Failure"));
		} finally {
			credentialsManager.storeAppLevelCredentials(1L, new BasicAuthenticationCredentials("jira-admin", "secret".toCharArray()));
		}
		requirements().andExpect(jsonPath("$", hasSize(0)));
	}

	@Test
	void aDeactivatedSynchronisationDoesNotRun() throws Exception {
		String id = filterSynchronisation(1, "Demo");
		call(HttpMethod.PATCH, "/synchronisations/" + id + "/activate?enabled=false");
		// A disabled synchronisation does not run: the endpoint answers 404, with
		// UnsupportedOperationException in the exception property of the JSON body.
		synchronize(id).andExpect(status().isNotFound()).andExpect(jsonPath("$.exception").value("UnsupportedOperationException"));
	}

	@Test
	void anImportForADeactivatedSynchronisationMakesRequirementsThatAreNotSynchronised() throws Exception {
		// The synchronisation is disabled directly on the managed entity and then imported by
		// hand, which bypasses the synchronize endpoint.
		RemoteSynchronisation sync = entityManager.find(RemoteSynchronisation.class, Long.valueOf(filterSynchronisation(1, "Demo")));
		sync.setSynchronisationEnable(false);
		JiraRequirementImporter importer = importerProvider.get();
		// try-with-resources closes the client. initialize must come before findIssues, which
		// fills descriptions for the importer.
		try (JiraClient client = clientProvider.get()) {
			client.initialize(sync.getServer(), credentialsManager.findAppLevelCredentials(1L));
			Map<String, String> descriptions = new HashMap<>();
			List<Issue> issues = client.findIssues(new JiraRemoteSynchronisation(sync), descriptions);
			// Server, project, state and configuration must all be set before configure, and
			// configure must run before importJiraTickets. An empty key collection is passed as
			// the keys to update.
			importer.setServer(sync.getServer());
			importer.setProject(sync.getProject());
			importer.setState(new ImporterState());
			importer.setConfiguration(new SynchronisationEffectiveConfiguration(configurationService.getConfigurationForProject(1L), client.getFields()));
			importer.configure();
			importer.importJiraTickets(issues, new JiraRemoteSynchronisation(sync), new RemoteRequirementKeys(List.of()), descriptions);
		}
		// Because the synchronisation is disabled, the requirements carry no remote key and a
		// plain creation event with a null URL.
		requirements().andExpect(jsonPath("$", hasSize(4))).andExpect(jsonPath("$[1].remote_key").isEmpty())
			.andExpect(jsonPath("$[1].events").value(contains("RequirementCreation null")));
	}

	@Test
	void theAdditionalJqlNarrowsTheSelection() throws Exception {
		String id = filterSynchronisation(1, "Demo");
		// The additional JQL, sent by PATCH to the synchronisation, keeps only the stories DEMO-2
		// and DEMO-4.
		call(HttpMethod.PATCH, "/synchronisations/" + id, "{\"additional_JQL\":\"type = Story\"}");
		synchronize(id);
		requirements().andExpect(jsonPath("$[*].reference").value(contains("DEMO-2", "DEMO-4")));
	}
}
