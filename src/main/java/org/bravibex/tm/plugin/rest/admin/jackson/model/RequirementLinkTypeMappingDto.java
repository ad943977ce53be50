/*
 * Carries a requirement link type mapping between the REST JSON and the service layer. It holds an
 * id, a field name on each side under the `squash_field` and `jira_field` keys, and a fixed type
 * tag.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.bravibex.tm.plugin.rest.core.jackson.RestDtoName;

@RestDtoName("requirement-link-type-mapping")
public class RequirementLinkTypeMappingDto {

	private String _type = "requirement-link-type-mapping";

	private Long id;

	@JsonProperty("squash_field")
	private String squashField;

	@JsonProperty("jira_field")
	private String jiraField;

	/**
	 * Used by Jackson when reading a request body, after which the setters fill the fields.
	 */
	public RequirementLinkTypeMappingDto() {
	}

	/**
	 * Used by service code to build a response in one step. The arguments are stored as given,
	 * nulls included.
	 */
	public RequirementLinkTypeMappingDto(Long id, String squashField, String jiraField) {
		this.id = id;
		this.squashField = squashField;
		this.jiraField = jiraField;
	}

	public String get_type() {
			return _type;
		}

	public void set_type(String _type) {
			this._type = _type;
		}

	public Long getId() {
			return id;
		}

	public void setId(Long id) {
			this.id = id;
		}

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
