/*
 * Maps one local field to one Jira field and carries a locked flag. A static builtin list holds
 * four locked mappings keyed by BuiltinSquashField names, and getBuiltinMapping hands out copies
 * of it for Configuration to start from. Equality and hashing use squashField only, which is what
 * lets byId probes find or remove entries in lists.
 */
package org.bravibex.tm.plugin.jirasync.domain;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FieldMapping {

	/**
	 * Filled once in the static block. getBuiltinMapping returns new ArrayList copies but shares
	 * the FieldMapping elements, so setters called on a builtin entry change it for every holder.
	 */
	private static final List<FieldMapping> BUILTIN_MAPPING = new ArrayList<>();

	static {
		BUILTIN_MAPPING.add(new FieldMapping(BuiltinSquashField.REFERENCE, "issuekey", true));
		BUILTIN_MAPPING.add(new FieldMapping(BuiltinSquashField.LABEL, "summary", true));
		BUILTIN_MAPPING.add(new FieldMapping(BuiltinSquashField.CRITICALITY, "priority", true));
		BUILTIN_MAPPING.add(new FieldMapping(BuiltinSquashField.DESCRIPTION, "description", true));
	}

	private String squashField;
	private String jiraField;

	private boolean locked;

	public FieldMapping() {
		super();
	}

	public FieldMapping(BuiltinSquashField squashField, String jiraField, boolean locked) {
		super();

		// The enum's name becomes the id, so REFERENCE gives "REFERENCE".
		this.squashField = squashField.toString();
		this.jiraField = jiraField;
		this.locked = locked;
	}

	public FieldMapping(String squashFieldId, String jiraFieldId, boolean locked) {
		super();
		this.squashField = squashFieldId;
		this.jiraField = jiraFieldId;
		this.locked = locked;
	}

	public String getId() {
		return squashField;
	}

	public String getSquashField() {
		return squashField;
	}

	public void setSquashField(String squashField) {
		this.squashField = StringUtils.trim(squashField);
	}

	public String getJiraField() {
		return jiraField;
	}

	public void setJiraField(String jiraField) {
		this.jiraField = StringUtils.trim(jiraField);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public static List<FieldMapping> getBuiltinMapping() {
		return new ArrayList<>(BUILTIN_MAPPING);
	}

	/**
	 * Probe with a null Jira field and no lock; equals only looks at the id.
	 */
	public static FieldMapping byId(String id) {
		return new FieldMapping(id, null, false);
	}

	@Override
	public String toString() {
		return squashField + "<->" + jiraField;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((squashField == null) ? 0 : squashField.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FieldMapping other = (FieldMapping) obj;
		if (squashField == null) {
			if (other.squashField != null)
				return false;
		} else if (!squashField.equals(other.squashField))
			return false;
		return true;
	}

}
