package jirasync.com.atlassian.jira.rest.client.api.domain;

import lombok.Value;

/** Stand-in of the Jira REST client's issue type. */
@Value
public class IssueType {

	/**
	 * Only the name and subtask flag; the client's issue type also has an id and a description.
	 */
	String name;

	boolean subtask;

	public boolean isSubtask() {
		return subtask;
	}
}
