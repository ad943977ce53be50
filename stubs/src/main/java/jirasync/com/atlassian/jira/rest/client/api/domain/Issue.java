package jirasync.com.atlassian.jira.rest.client.api.domain;

import java.util.List;
import java.util.Map;

import lombok.Value;
import org.joda.time.DateTime;

/** Stand-in of the Jira REST client's issue, with its fields by id. */
@Value
public class Issue {

	String key;

	String summary;

	String description;

	IssueType issueType;

	BasicProject project;

	List<Attachment> attachments;

	DateTime updateDate;

	/**
	 * Kept as a map by id, so getFields gives a map here; the client's issue gives an Iterable of
	 * fields.
	 */
	Map<String, IssueField> fields;

	/** The field of this id, or null when the issue has none. */
	public IssueField getField(String id) {
		return fields.get(id);
	}
}
