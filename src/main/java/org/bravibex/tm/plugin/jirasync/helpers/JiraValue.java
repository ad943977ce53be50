/*
 * Immutable text of a Jira field, or null. toString shows null as "null" instead of throwing.
 */
package org.bravibex.tm.plugin.jirasync.helpers;

/**
 * The value of a field of a Jira issue, as text: null when the field is empty.
 */
public class JiraValue {

	private final String value;

	public JiraValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
