package jirasync.com.atlassian.jira.rest.client.api.domain;

import lombok.Value;

/** Stand-in of the Jira REST client's field of an issue: its value as JSON gives it (text, number, JSON object or array). */
@Value
public class IssueField {

	/**
	 * Only id and value; the client's field also has a name and a type.
	 */
	String id;

	Object value;
}
