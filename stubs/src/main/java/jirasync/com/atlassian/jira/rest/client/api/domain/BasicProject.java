package jirasync.com.atlassian.jira.rest.client.api.domain;

import lombok.Value;

/** Stand-in of the Jira REST client's project of an issue. */
@Value
public class BasicProject {

	/**
	 * Only the key; the client's project also has an id and a name.
	 */
	String key;
}
