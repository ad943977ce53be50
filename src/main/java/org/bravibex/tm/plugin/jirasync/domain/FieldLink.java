/*
 * Pairs a local field with a Jira field and a link type id. Identity rests on squashField alone:
 * getId returns it, and equals and hashCode use nothing else, so two links with the same
 * squashField but different Jira fields or type ids are equal.
 */
package org.bravibex.tm.plugin.jirasync.domain;

import org.apache.commons.lang.StringUtils;

public class FieldLink  {

	private String jiraField;
	private String squashField;
	private Long squashLinkTypeId;

	public FieldLink() {
		super();
	}


	public FieldLink(String squashFieldId, String jiraFieldId, Long squashLinkTypeId) {
		super();
		this.squashField = squashFieldId;
		this.jiraField = jiraFieldId;
		this.squashLinkTypeId = squashLinkTypeId;
	}

	public String getId() {
		return squashField;
	}

	public String getSquashField() {
		return squashField;
	}

	public void setSquashField(String squashField) {
		// Setters trim surrounding whitespace but the constructor does not; StringUtils.trim keeps
		// null as null.
		this.squashField = StringUtils.trim(squashField);
	}

	public String getJiraField() {
		return jiraField;
	}

	public void setJiraField(String jiraField) {
		this.jiraField = StringUtils.trim(jiraField);
	}

	public Long getSquashLinkTypeId() {
		return squashLinkTypeId;
	}

	public void setSquashLinkTypeId(Long squashLinkTypeId) {
		this.squashLinkTypeId = squashLinkTypeId;
	}

	/**
	 * Builds a probe with no Jira field; for equality only its squashField counts.
	 */
	public static FieldLink byId(String id, Long squashLinkTypeId) {
		return new FieldLink(id, null, squashLinkTypeId);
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
		FieldLink other = (FieldLink) obj;
		if (squashField == null) {
			if (other.squashField != null)
				return false;
		} else if (!squashField.equals(other.squashField))
			return false;
		return true;
	}

}
