/*
 * Built once per synchronisation run, the constructor does all the work: it resolves every field
 * mapping to a field id of the server, then parses the value-mapping YAML into nested string maps.
 * The getters return these two maps themselves, not copies, so every caller shares and can change
 * the same state.
 */
package org.bravibex.tm.plugin.jirasync.service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.domain.FieldMapping;

/**
 * A project's configuration as one synchronisation runs it: each field mapping resolved against the fields of the
 * Jira server, and the value mappings parsed from their YAML script, a map of Jira values to requirement values
 * under each field's name, for example:
 * <pre>
 * criticality:
 *   Highest: critical
 * </pre>
 */
public class SynchronisationEffectiveConfiguration {

	/**
	 * Keyed by requirement field and kept in the order of the configuration's mappings; a second
	 * mapping of the same requirement field replaces the first one's value but keeps its place.
	 */
	private final Map<String, EffectiveMapping> fieldMappings = new LinkedHashMap<>();

	private final Map<String, Map<String, String>> valueMappings = new HashMap<>();

	/** jiraFields: the names of the server's fields by their ids */
	public SynchronisationEffectiveConfiguration(Configuration configuration, Map<String, String> jiraFields) {
		for (FieldMapping mapping : configuration.getFieldMappings()) {
			// An exact id match wins. Otherwise the first server field whose name matches without
			// regard to case is used, so a mapping 'Criticality' finds a field named 'criticality'
			// and takes its id; with no match the id is null.
			String fieldId = jiraFields.containsKey(mapping.getJiraField()) ? mapping.getJiraField()
					: jiraFields.entrySet().stream().filter(field -> field.getValue().equalsIgnoreCase(mapping.getJiraField()))
						.map(Map.Entry::getKey).findFirst().orElse(null);
			fieldMappings.put(mapping.getSquashField(), new EffectiveMapping(fieldId));
		}
		Object script = new Yaml().load(configuration.getYamlFieldvalueMapping());
		// Only a mapping document is read; a list or a scalar leaves valueMappings empty.
		if (script instanceof Map) {
			((Map<?, ?>) script).forEach((field, values) -> {
				Map<String, String> mapping = new HashMap<>();
				// A field whose value is not a map still gets an empty mapping. Keys and values go
				// through String.valueOf, so YAML numbers and booleans arrive as text.
				if (values instanceof Map) {
					((Map<?, ?>) values).forEach((jiraValue, value) -> mapping.put(String.valueOf(jiraValue), String.valueOf(value)));
				}
				valueMappings.put(String.valueOf(field), mapping);
			});
		}
	}

	/** The mapped Jira field of each requirement field. */
	public Map<String, EffectiveMapping> getFieldMappings() {
		return fieldMappings;
	}

	public Map<String, Map<String, String>> getValueMappings() {
		return valueMappings;
	}

	/** A mapped Jira field, by its id on the server; invalid when the server has no such field. */
	public static class EffectiveMapping {

		private final String jiraFieldId;

		public EffectiveMapping(String jiraFieldId) {
			this.jiraFieldId = jiraFieldId;
		}

		public boolean invalid() {
			return jiraFieldId == null;
		}

		public String getJiraFieldId() {
			return jiraFieldId;
		}

		@Override
		public String toString() {
			return String.valueOf(jiraFieldId);
		}
	}
}
