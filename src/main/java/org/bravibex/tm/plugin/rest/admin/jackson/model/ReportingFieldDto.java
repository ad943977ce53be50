/*
 * Carries one reporting field mapping between the REST JSON and the service layer. It links a
 * field name on one side to a field name on the other, under the `squash_field` and `jira_field`
 * keys, plus a fixed type tag.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.bravibex.tm.plugin.rest.core.jackson.RestDtoName;

@RestDtoName("reporting-field")
public class ReportingFieldDto {

	/**
	 * Jackson needs this no-argument constructor to create the object when reading JSON, since the
	 * two-argument constructor carries no creator annotation.
	 */
	public ReportingFieldDto() {
	}

	public ReportingFieldDto(String squashField, String jiraField) {
		this.squashField = squashField;
		this.jiraField = jiraField;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	/**
	 * Initialised whichever constructor runs, so every instance reports `reporting-field` until
	 * `set_type` replaces it.
	 */
	private String _type = "reporting-field";

	@JsonProperty("squash_field")
	private String squashField;

	@JsonProperty("jira_field")
	private String jiraField;

	public String getSquashField() {
		return squashField;
	}

	public void setSquashField(String squashField) {
		this.squashField = squashField;
	}

	public String getJiraField() {
		return jiraField;
	}

	public void setJiraField(String jiraField) {
		this.jiraField = jiraField;
	}
}
