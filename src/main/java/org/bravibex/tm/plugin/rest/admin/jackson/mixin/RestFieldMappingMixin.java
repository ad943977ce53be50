/*
 * A Jackson mixin: its annotations apply to the class it is mixed into, renaming squashField and
 * jiraField to snake case, naming the type field-mapping and fixing the order in which properties
 * are written.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.mixin;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName(value = "field-mapping")
@JsonPropertyOrder(value = {"_type", "id", "squash_field", "jira_field", "locked"})
public abstract class RestFieldMappingMixin extends RestJiraSyncIdentifiedMixin {

	@JsonProperty(value = "squash_field")
	String squashField;

	@JsonProperty(value = "jira_field")
	String jiraField;
}
