/*
 * Carries one field mapping, a pair of field names, between the REST JSON and the domain
 * `FieldMapping`. `squash_field` and `jira_field` are the JSON keys. `convertToFieldMapping`
 * builds the domain object from the two names only.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.bravibex.tm.plugin.jirasync.domain.FieldMapping;
import org.bravibex.tm.plugin.rest.core.jackson.RestDtoName;

@RestDtoName("field-mapping")
public class FieldMappingDto {

	/**
	 * The lock flag given to every converted mapping. Because of it, the `locked` value a client
	 * sends never reaches the domain object.
	 */
	private static final boolean LOCKED_ATTRIBUTE_VALUE=false;

	private String _type = "field-mapping";

	private String id;

	@JsonProperty("squash_field")
	private String squashField;

	@JsonProperty("jira_field")
	private String jiraField;

	private Boolean locked;

	public FieldMapping convertToFieldMapping() {
		// Builds a new domain mapping from the two names, with the lock flag always false. `id`
		// and `locked` are not passed on.
		return new FieldMapping(squashField, jiraField, LOCKED_ATTRIBUTE_VALUE);
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}


}
