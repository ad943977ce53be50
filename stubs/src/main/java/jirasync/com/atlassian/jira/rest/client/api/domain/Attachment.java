package jirasync.com.atlassian.jira.rest.client.api.domain;

import java.net.URI;

import lombok.Value;

/** Stand-in of the Jira REST client's attachment of an issue. */
@Value
public class Attachment {

	/**
	 * Holds only the filename, content URI and MIME type; the client's attachment also carries
	 * size, author and creation date.
	 */
	String filename;

	URI contentUri;

	String mimeType;
}
