/*
 * Writes Jira text into the built-in properties of a requirement version, or maps it for a custom
 * field. initForProject must be called first, because the category lookup reads the project and
 * every mapping reads valueMappings. Enum properties are matched ignoring case after mapping.
 * Categories are matched by code among the project's requirement categories. Dates must be in
 * JiraClient.JIRA_DATE's form. Any value that does not convert raises IllegalArgumentException.
 */
package org.bravibex.tm.plugin.jirasync.helpers;

import java.util.Map;

import org.apache.commons.lang3.EnumUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.bravibex.tm.domain.infolist.InfoListItem;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.RequirementCriticality;
import org.bravibex.tm.domain.requirement.RequirementStatus;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.plugin.jirasync.client.JiraClient;
import org.bravibex.tm.plugin.jirasync.domain.BuiltinSquashField;

/**
 * Writes Jira values into a requirement version of a project. A value goes through the project's value mapping of
 * its field first ("criticality", "status", "category", or a custom field's code: Jira value to requirement value),
 * and is kept as it is where the mapping has none. Prototype scope: each importer has its own, set for its project.
 */
@Component
@Scope("prototype")
public class SquashHelper {

	private Project project;

	/**
	 * Field name to a map of Jira value to requirement value, for example "criticality" to
	 * {"High": "MAJOR"}.
	 */
	private Map<String, Map<String, String>> valueMappings;

	public void initForProject(Project project, Map<String, Map<String, String>> valueMappings) {
		this.project = project;
		this.valueMappings = valueMappings;
	}

	/** Throws IllegalArgumentException when the value does not convert to the property. */
	public void setBuiltinProperty(RequirementVersion version, BuiltinSquashField field, JiraValue value) {
		RequirementVersion setter = version.getPropertySetter();
		String text = value.getValue();
		switch (field) {
		case REFERENCE:
			setter.setReference(text);
			break;
		case LABEL:
			setter.setName(text);
			break;
		case DESCRIPTION:
			setter.setDescription(text);
			break;
		case CRITICALITY:
			// Example: with the mapping above, "High" becomes MAJOR. An unmapped "major" still
			// matches MAJOR, because the enum lookup ignores case.
			setter.setCriticality(valueOf(RequirementCriticality.class, mapped("criticality", text)));
			break;
		case STATUS:
			setter.setStatus(valueOf(RequirementStatus.class, mapped("status", text)));
			break;
		case CATEGORY:
			setter.setCategory(category(mapped("category", text)));
			break;
		case CREATED_BY:
			setter.setCreatedBy(text);
			break;
		case CREATED_ON:
			// A date in any other form makes Joda throw IllegalArgumentException.
			setter.setCreatedOn(JiraClient.JIRA_DATE.parseDateTime(text).toDate());
			break;
		case MODIFIED_BY:
			setter.setLastModifiedBy(text);
			break;
		// Any field not named above lands here and is treated as the last-modified date.
		default:
			setter.setLastModifiedOn(JiraClient.JIRA_DATE.parseDateTime(text).toDate());
		}
	}

	public String getCustomfieldValue(String customFieldCode, JiraValue value) {
		return mapped(customFieldCode, value.getValue());
	}

	private String mapped(String field, String value) {
		// A field with no mapping, or a value missing from its mapping, passes through unchanged.
		return valueMappings.getOrDefault(field, Map.of()).getOrDefault(value, value);
	}

	private static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
		E value = EnumUtils.getEnumIgnoreCase(type, name);
		if (value == null) {
			throw new IllegalArgumentException("'" + name + "' is no " + type.getSimpleName());
		}
		return value;
	}

	/**
	 * Takes the first category whose code equals the text ignoring case. When none matches, it
	 * throws IllegalArgumentException.
	 */
	private InfoListItem category(String code) {
		return project.getRequirementCategories().getItems().stream().filter(item -> item.getCode().equalsIgnoreCase(code))
			.findFirst().orElseThrow(() -> new IllegalArgumentException("'" + code + "' is no requirement category of the project"));
	}
}
