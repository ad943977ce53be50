/*
 * Holds one synchronisation's field settings: mappings between local and Jira fields, links keyed
 * by a link type id, a field-value mapping string, and the names of the status, progress and ratio
 * fields. Mappings and links are looked up by id, which is their squashField. FieldMapping and
 * FieldLink compare equal on that field alone, so contains and remove with a byId probe find an
 * entry whatever its Jira field is. A new Configuration starts with its own copy of the builtin
 * mappings and no links.
 */
package org.bravibex.tm.plugin.jirasync.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Configuration  {

	/**
	 * getBuiltinMapping returns a new list, so adding or removing here leaves the static builtin
	 * list alone, although the FieldMapping objects inside it are shared.
	 */
	private List<FieldMapping> fieldMappings = FieldMapping.getBuiltinMapping();
	private List<FieldLink> fieldLinks = new ArrayList<>();
	private String yamlFieldvalueMapping = "";
	private String statusField;
	private String redactionProgressField;
	private String redactionRatioField;
	private String verificationProgressField;
	private String verificationRatioField;
	private String validationProgressField;
	private String validationRatioField;

	public Configuration() {
		super();
	}

	public String getRedactionProgressField() {
		return redactionProgressField;
	}

	public void setRedactionProgressField(String redactionProgressField) {
		this.redactionProgressField = redactionProgressField;
	}

	public String getVerificationProgressField() {
		return verificationProgressField;
	}

	public void setVerificationProgressField(String verificationProgressField) {
		this.verificationProgressField = verificationProgressField;
	}

	public String getValidationProgressField() {
		return validationProgressField;
	}

	public void setValidationProgressField(String validationProgressField) {
		this.validationProgressField = validationProgressField;
	}

	public String getStatusField() {
		return statusField;
	}

	public void setStatusField(String statusField) {
		this.statusField = statusField;
	}

	public String getRedactionRatioField() {
		return redactionRatioField;
	}

	public void setRedactionRatioField(String redactionRatioField) {
		this.redactionRatioField = redactionRatioField;
	}

	public String getVerificationRatioField() {
		return verificationRatioField;
	}

	public void setVerificationRatioField(String verificationRatioField) {
		this.verificationRatioField = verificationRatioField;
	}

	public String getValidationRatioField() {
		return validationRatioField;
	}

	public void setValidationRatioField(String validationRatioField) {
		this.validationRatioField = validationRatioField;
	}

	public List<FieldLink> getFieldLinks() {
		return fieldLinks;
	}

	public void setFieldLinks(List<FieldLink> fieldLinks) {
		this.fieldLinks = fieldLinks;
	}

	/**
	 * Linear search that returns the first link whose squashField equals id, or null if none does.
	 */
	public FieldLink getFieldLink(String id) {
		for (FieldLink l : fieldLinks) {
			if (l.getId().equals(id)) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Compares with Long.equals, so boxed ids match by value; returns null when no link has that
	 * type id.
	 */
	public FieldLink getFieldLinkByRequirementLinkTypeId(Long requirementLinkTypeId) {
		for (FieldLink link : fieldLinks) {
			if (link.getSquashLinkTypeId().equals(requirementLinkTypeId)) {
				return link;
			}
		}
		return null;
	}

	public List<FieldMapping> getFieldMappings() {
		return fieldMappings;
	}

	/**
	 * The list itself is stored, not copied, so addFieldMapping and removeFieldMapping then change
	 * the caller's list and need it to be mutable.
	 */
	public void setFieldMappings(List<FieldMapping> fieldMappings) {
		this.fieldMappings = fieldMappings;
	}

	public void addFieldMapping(FieldMapping mapping) {
		this.fieldMappings.add(mapping);
	}

	public void removeFieldMapping(FieldMapping mapping) {
		this.fieldMappings.remove(mapping);
	}

	/**
	 * this method works thanks to equals and hashcode implementation that is only based on fieldMapping.squashField
	 */
	public void removeFieldMapping(String mappingId) {
		FieldMapping key = FieldMapping.byId(mappingId);
		fieldMappings.remove(key);
	}

	public FieldMapping getFieldMapping(String id) {
		for (FieldMapping m : fieldMappings) {
			if (m.getId().equals(id)) {
				return m;
			}
		}
		return null;
	}

	public FieldMapping getFieldMapping(FieldMapping key) {
		return getFieldMapping(key.getId());
	}

	/**
	 * this method works thanks to equals and hashcode implementation that is only based on fieldMapping.squashField
	 */
	public boolean hasFieldMapping(String id) {
		FieldMapping key = FieldMapping.byId(id);
		return fieldMappings.contains(key);
	}

	public boolean hasFieldMapping(FieldMapping mapping) {
		return fieldMappings.contains(mapping);
	}

	/**
	 * Duplicates collapse, so two mappings to the same Jira field give a single entry.
	 */
	public Set<String> getMappedJiraFields() {
		Set<String> fields = new HashSet<>(fieldMappings.size());
		for (FieldMapping mapping : fieldMappings) {
			fields.add(mapping.getJiraField());
		}

		return fields;
	}

	public String getYamlFieldvalueMapping() {
		// The setter accepts null, which reads back here as an empty string.
		return yamlFieldvalueMapping != null ? yamlFieldvalueMapping : "";
	}

	public void setYamlFieldvalueMapping(String yamlFieldvalueMapping) {
		this.yamlFieldvalueMapping = yamlFieldvalueMapping;
	}

}
