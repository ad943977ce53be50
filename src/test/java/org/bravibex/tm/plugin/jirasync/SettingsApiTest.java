/*
 * Drives the settings endpoints of project 1 through MockMvc and checks the JSON they return:
 * lists under _embedded, snake_case field names, and self links built on MockMvc's default host.
 * Validation refusals are checked through refusedField, which expects a 400 and reads the field
 * named by the BindException. A locked mapping is refused differently, by an exception that
 * escapes perform. Each test's changes are rolled back, so every test starts from the four
 * built-in mappings.
 */
package org.bravibex.tm.plugin.jirasync;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.validation.BindException;

/** A project's settings over the REST API: field, reporting, link type and value mappings. */
class SettingsApiTest extends HostTestBase {

	@Test
	void aNewProjectHasTheFourLockedBuiltInFieldMappings() throws Exception {
		// contains checks the ids in exactly this order, so index 1 is LABEL, mapped to Jira's
		// summary. The self link has no port because MockMvc requests default to localhost on port
		// 80.
		call(HttpMethod.GET, "/projects/1/field-mappings").andExpect(status().isOk())
			.andExpect(jsonPath("$._embedded.fieldMappingList[*].id").value(contains("REFERENCE", "LABEL", "CRITICALITY", "DESCRIPTION")))
			.andExpect(jsonPath("$._embedded.fieldMappingList[*].locked").value(contains(true, true, true, true)))
			.andExpect(jsonPath("$._embedded.fieldMappingList[1]._type").value("field-mapping"))
			.andExpect(jsonPath("$._embedded.fieldMappingList[1].squash_field").value("LABEL"))
			.andExpect(jsonPath("$._embedded.fieldMappingList[1].jira_field").value("summary"))
			.andExpect(jsonPath("$._embedded.fieldMappingList[1]._links.self.href").value("http://localhost" + API + "/projects/1/field-mappings/LABEL"));
	}

	@Test
	void aFieldMappingIsCreatedChangedAndDeletedWithAnother() throws Exception {
		// A new mapping is never locked. CATEGORY is added only so that the delete below can
		// remove two mappings at once.
		call(HttpMethod.POST, "/projects/1/field-mappings", "{\"squash_field\":\"STATUS\",\"jira_field\":\"status\"}")
			.andExpect(status().isCreated()).andExpect(jsonPath("$.locked").value(false));
		call(HttpMethod.POST, "/projects/1/field-mappings", "{\"squash_field\":\"CATEGORY\",\"jira_field\":\"issuetype\"}");
		// The body repeats the key STATUS and changes only the Jira field, from status to Status,
		// which the GET then reads back exactly as sent.
		call(HttpMethod.PATCH, "/projects/1/field-mappings/STATUS", "{\"squash_field\":\"STATUS\",\"jira_field\":\"Status\"}")
			.andExpect(status().isOk());
		call(HttpMethod.GET, "/projects/1/field-mappings/STATUS").andExpect(jsonPath("$.jira_field").value("Status"));
		// Several ids go comma-joined in one path segment. After both are deleted, the count is
		// back to the four built-in mappings.
		call(HttpMethod.DELETE, "/projects/1/field-mappings/STATUS,CATEGORY").andExpect(status().isNoContent());
		call(HttpMethod.GET, "/projects/1/field-mappings").andExpect(jsonPath("$._embedded.fieldMappingList", hasSize(4)));
	}

	/**
	 * Uses | as the delimiter because the JSON bodies contain commas; double quotes pass through
	 * because CsvSource quotes with single quotes. The rows cover a missing squash_field, a
	 * missing jira_field, a squash_field that is already mapped (LABEL is built in), and a patch
	 * of an id with no mapping, which names id.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"POST|/projects/1/field-mappings|{\"jira_field\":\"status\"}|squashField",
		"POST|/projects/1/field-mappings|{\"squash_field\":\"STATUS\"}|jiraField",
		"POST|/projects/1/field-mappings|{\"squash_field\":\"LABEL\",\"jira_field\":\"x\"}|squashField",
		"PATCH|/projects/1/field-mappings/NOPE|{\"squash_field\":\"NOPE\",\"jira_field\":\"x\"}|id" })
	void aBadFieldMappingIsRefusedWithTheFieldNamed(HttpMethod method, String path, String body, String field) throws Exception {
		assertThat(refusedField(call(method, path, body).andReturn())).isEqualTo(field);
	}

	@Test
	void aLockedFieldMappingCannotBeChanged() throws Exception {
		// This refusal is not a 400. It is an exception thrown out of perform, so the test matches
		// its root cause's message. The GET then shows that LABEL still maps to summary.
		assertThatThrownBy(() -> call(HttpMethod.PATCH, "/projects/1/field-mappings/LABEL", "{\"squash_field\":\"LABEL\",\"jira_field\":\"x\"}"))
			.hasRootCauseMessage("Attempted to modify a locked field mapping 'LABEL'.");
		call(HttpMethod.GET, "/projects/1/field-mappings/LABEL").andExpect(jsonPath("$.jira_field").value("summary"));
	}

	@Test
	void reportingFieldsAreListedAndPatched() throws Exception {
		// A new project lists seven reporting fields. The PATCH addresses one of them by its name
		// in the path.
		call(HttpMethod.GET, "/projects/1/reporting-fields").andExpect(jsonPath("$._embedded.reportingFieldDtoList", hasSize(7)));
		call(HttpMethod.PATCH, "/projects/1/reporting-fields/redactionRatioField", "{\"jira_field\":\"customfield_10010\"}")
			.andExpect(status().isOk());
		call(HttpMethod.GET, "/projects/1/reporting-fields/redactionRatioField").andExpect(jsonPath("$.jira_field").value("customfield_10010"));
	}

	@Test
	void anUnknownReportingFieldIsRefused() throws Exception {
		// An unknown reporting field is named as squashField, whereas an unknown link type further
		// down is named as id.
		assertThat(refusedField(call(HttpMethod.PATCH, "/projects/1/reporting-fields/bogus", "{\"jira_field\":\"x\"}").andReturn()))
			.isEqualTo("squashField");
	}

	@Test
	void everyLinkTypeOfTheHostIsMappedToItsJiraLink() throws Exception {
		// Link type 2 is PARENT-CHILD. The PATCH response already carries the mapping.
		call(HttpMethod.PATCH, "/projects/1/requirement-link-type-mappings/2", "{\"jira_field\":\"is child of\"}")
			.andExpect(jsonPath("$.squash_field").value("PARENT-CHILD"));
		call(HttpMethod.GET, "/projects/1/requirement-link-type-mappings/2").andExpect(jsonPath("$.jira_field").value("is child of"));
		// Three link types in a fixed order. Only the second is mapped, and the others give a null
		// jira_field.
		call(HttpMethod.GET, "/projects/1/requirement-link-type-mappings")
			.andExpect(jsonPath("$._embedded.requirementLinkTypeMappingDtoList[*].jira_field").value(contains(null, "is child of", null)));
	}

	@Test
	void anUnknownLinkTypeIsRefused() throws Exception {
		assertThat(refusedField(call(HttpMethod.PATCH, "/projects/1/requirement-link-type-mappings/99", "{\"jira_field\":\"x\"}").andReturn()))
			.isEqualTo("id");
	}

	@Test
	void theValueMappingScriptPostedIsTheOneRead() throws Exception {
		call(HttpMethod.GET, "/projects/1/available-value-mappings")
			.andExpect(jsonPath("$.criticality").value(contains("critical", "major", "minor", "undefined")))
			.andExpect(jsonPath("$.category[0]").value("cat_functional"));
		// The Java text \\n becomes the JSON escape \n, which parses to a real line break. So the
		// script stored, and compared on the read, holds two lines.
		call(HttpMethod.POST, "/projects/1/value-mappings-script", "{\"script\":\"criticality:\\n  Blocker: critical\\n\"}");
		call(HttpMethod.GET, "/projects/1/value-mappings-script").andExpect(jsonPath("$.script").value("criticality:\n  Blocker: critical\n"));
	}

	/** The field that a refusal names; the request must have been refused with 400. */
	static String refusedField(MvcResult result) {
		// Checked first, so that a reply other than 400 fails here and not with a
		// ClassCastException in the cast below.
		assertThat(result.getResponse().getStatus()).isEqualTo(400);
		// A refusal not resolved to a BindException fails the cast. getFieldError gives only the
		// first field error, so a request with several errors names just one of them.
		return ((BindException) result.getResolvedException()).getFieldError().getField();
	}
}
