/*
 * Creates, reads, pages, patches, toggles, runs and deletes synchronisations of project 1 through
 * the REST API, and checks the database directly through the EntityManager. create posts a BOARD
 * synchronisation on server 1 with a given name and folder path. id takes the new id from the
 * response so that later calls can address it. Everything runs in the test's rolled-back
 * transaction, so each test starts with no synchronisations.
 */
package org.bravibex.tm.plugin.jirasync;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.jayway.jsonpath.JsonPath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.ResultActions;

/** A project's Jira synchronisations over the REST API. */
class SynchronisationApiTest extends HostTestBase {

	@PersistenceContext
	private EntityManager entityManager;

	ResultActions create(String name, String path) throws Exception {
		// Name and path are spliced into the JSON without escaping, so callers must pass text
		// without quotes or backslashes.
		return call(HttpMethod.POST, "/projects/1/synchronisations", "{\"name\":\"" + name + "\",\"server_id\":1,\"select_type\":\"BOARD\","
				+ "\"select_value\":\"1\",\"synchronisation_path\":\"" + path + "\",\"restrain_to_active_sprint\":true}");
	}

	@Test
	void aSynchronisationIsCreatedWithItsFolder() throws Exception {
		// A synchronisation that has never run reports Never executed and Never. Server 1 and
		// project 1 come back as jira and Demo.
		create("Board", "Jira/Sprints").andExpect(status().isCreated())
			.andExpect(jsonPath("$._type").value("synchronisation"))
			.andExpect(jsonPath("$.select_type").value("BOARD"))
			.andExpect(jsonPath("$.restrain_to_active_sprint").value(true))
			.andExpect(jsonPath("$.status").value("Never executed"))
			.andExpect(jsonPath("$.last_sync_date").value("Never"))
			.andExpect(jsonPath("$.server_name").value("jira"))
			.andExpect(jsonPath("$.project_name").value("Demo"));
		// The path Jira/Sprints is split on / into nested folders: a Sprints folder whose parent
		// folder is Jira.
		assertThat(entityManager.createQuery("select f.folder.name from RequirementFolder f where f.name = 'Sprints'").getResultList())
			.containsExactly("Jira");
	}

	/**
	 * Each row is a body and the field its refusal names. The rows cover a missing name, the name
	 * Taken created first, server 9, SPRINT as a select type, a non-numeric select value, and a
	 * bare / as the path.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"{\"server_id\":1,\"select_type\":\"FILTER\",\"select_value\":\"1\",\"synchronisation_path\":\"a\"}|name",
		"{\"name\":\"Taken\",\"server_id\":1,\"select_type\":\"FILTER\",\"select_value\":\"1\",\"synchronisation_path\":\"a\"}|name",
		"{\"name\":\"n\",\"server_id\":9,\"select_type\":\"FILTER\",\"select_value\":\"1\",\"synchronisation_path\":\"a\"}|serverId",
		"{\"name\":\"n\",\"server_id\":1,\"select_type\":\"SPRINT\",\"select_value\":\"1\",\"synchronisation_path\":\"a\"}|selectTypeConst",
		"{\"name\":\"n\",\"server_id\":1,\"select_type\":\"FILTER\",\"select_value\":\"ten\",\"synchronisation_path\":\"a\"}|selectValue",
		"{\"name\":\"n\",\"server_id\":1,\"select_type\":\"FILTER\",\"select_value\":\"1\",\"synchronisation_path\":\"/\"}|synchronisationPath" })
	void aBadSynchronisationIsRefusedBeforeAnythingIsStored(String body, String field) throws Exception {
		// Makes the Taken row a duplicate and gives a count of one to compare against.
		create("Taken", "Jira");
		assertThat(SettingsApiTest.refusedField(call(HttpMethod.POST, "/projects/1/synchronisations", body).andReturn())).isEqualTo(field);
		// Still only the one made above, so the refused request stored nothing, not even part of a
		// synchronisation.
		assertThat(entityManager.createQuery("select s from RemoteSynchronisation s").getResultList()).hasSize(1);
	}

	@Test
	void synchronisationsAreListedByPage() throws Exception {
		create("One", "a");
		create("Two", "b");
		// Pages count from 0, so with size 1, page 1 holds only Two, while totalElements still
		// counts both.
		call(HttpMethod.GET, "/projects/1/synchronisations?page=1&size=1")
			.andExpect(jsonPath("$._embedded.synchronisations", hasSize(1)))
			.andExpect(jsonPath("$._embedded.synchronisations[0].name").value("Two"))
			.andExpect(jsonPath("$.page.totalElements").value(2));
	}

	@Test
	void anUnknownSynchronisationIsNotFound() throws Exception {
		call(HttpMethod.GET, "/synchronisations/999").andExpect(status().isNotFound())
			.andExpect(jsonPath("$.exception").value("EntityNotFoundException"));
	}

	@Test
	void aPatchChangesOnlyTheFieldsSent() throws Exception {
		// The second PATCH sends only name. additional_JQL from the first PATCH and select_value
		// from creation must survive, so absent fields are kept, not cleared.
		String id = id(create("Board", "a"));
		call(HttpMethod.PATCH, "/synchronisations/" + id, "{\"additional_JQL\":\"type = Story\"}").andExpect(status().isOk());
		call(HttpMethod.PATCH, "/synchronisations/" + id, "{\"name\":\"Renamed\"}")
			.andExpect(jsonPath("$.name").value("Renamed"))
			.andExpect(jsonPath("$.additional_JQL").value("type = Story"))
			.andExpect(jsonPath("$.select_value").value("1"));
	}

	@Test
	void aSynchronisationIsDeactivatedAndActivated() throws Exception {
		String id = id(create("Board", "a"));
		// enabled travels as a query parameter with no body, and each response shows the new
		// state.
		call(HttpMethod.PATCH, "/synchronisations/" + id + "/activate?enabled=false").andExpect(jsonPath("$.activated").value(false));
		call(HttpMethod.PATCH, "/synchronisations/" + id + "/activate?enabled=true").andExpect(jsonPath("$.activated").value(true));
	}

	@Test
	void aDeletedSynchronisationLeavesItsRequirements() throws Exception {
		String id = id(create("Board", "a"));
		// A GET runs the synchronisation against the Jira server of HostTestBase, which answers
		// from the sample issues.
		call(HttpMethod.GET, "/synchronisations/" + id + "/synchronize").andExpect(jsonPath("$.status").value("Success"));
		call(HttpMethod.DELETE, "/synchronisations/" + id).andExpect(status().isNoContent());
		call(HttpMethod.GET, "/synchronisations/" + id).andExpect(status().isNotFound());
		// The one imported requirement outlives the delete, while its RequirementSyncExtender rows
		// go with the synchronisation. JPQL counts are Long, hence 1L and 0L.
		assertThat(entityManager.createQuery("select count(r) from Requirement r").getSingleResult()).isEqualTo(1L);
		assertThat(entityManager.createQuery("select count(e) from RequirementSyncExtender e").getSingleResult()).isEqualTo(0L);
	}

	static String id(ResultActions created) throws Exception {
		// toString turns the id's JSON number into path text.
		return JsonPath.read(created.andReturn().getResponse().getContentAsString(), "$.id").toString();
	}
}
