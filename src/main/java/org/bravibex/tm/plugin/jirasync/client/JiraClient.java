/*
 * Reads issues and field definitions from one Jira server through its REST API, using plain
 * HttpURLConnection GET requests. initialize stores the server and the credentials that every
 * request then uses, so it must be called before any other method; close clears them again. Every
 * request goes through get. get builds the URL from the server's base URL, adds an Authorization
 * header that suits the credentials' protocol, and turns HTTP 401 and 403 into a no-credentials
 * error and every other status of 300 or more into a remote error. getFields and findIssues parse
 * the returned text with Jettison. findIssues walks through the search pages and turns each JSON
 * issue into an Issue, while it collects the rendered descriptions in a separate map.
 */
package org.bravibex.tm.plugin.jirasync.client;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jirasync.com.atlassian.jira.rest.client.api.domain.Attachment;
import jirasync.com.atlassian.jira.rest.client.api.domain.BasicProject;
import jirasync.com.atlassian.jira.rest.client.api.domain.Issue;
import jirasync.com.atlassian.jira.rest.client.api.domain.IssueField;
import jirasync.com.atlassian.jira.rest.client.api.domain.IssueType;
import jirasync.org.codehaus.jettison.json.JSONArray;
import jirasync.org.codehaus.jettison.json.JSONException;
import jirasync.org.codehaus.jettison.json.JSONObject;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.bravibex.csp.core.bugtracker.core.BugTrackerLocalException;
import org.bravibex.csp.core.bugtracker.core.BugTrackerNoCredentialsException;
import org.bravibex.csp.core.bugtracker.core.BugTrackerRemoteException;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.domain.servers.AuthenticationProtocol;
import org.bravibex.tm.domain.servers.BasicAuthenticationCredentials;
import org.bravibex.tm.domain.servers.Credentials;
import org.bravibex.tm.domain.servers.OAuth1aCredentials;
import org.bravibex.tm.domain.servers.OAuth2Credentials;
import org.bravibex.tm.plugin.jirasync.domain.JiraRemoteSynchronisation;

/**
 * Client of the REST API of one Jira server, with one set of credentials. Prototype scope: each use gets a fresh
 * client, initializes it and closes it afterwards.
 */
@Component
@Scope("prototype")
public class JiraClient implements AutoCloseable {

	/**
	 * The authentication protocols that the client speaks: basic, OAuth 1.0a (HMAC-SHA1 signed) and OAuth 2
	 * (bearer token).
	 */
	public static final Set<AuthenticationProtocol> PROTOCOLS = EnumSet.of(AuthenticationProtocol.BASIC_AUTH,
			AuthenticationProtocol.OAUTH_1A, AuthenticationProtocol.OAUTH_2);

	/**
	 * The number of issues asked for in one request. findIssues moves startAt forward by the
	 * number of issues it has actually received, not by this size.
	 */
	private static final int PAGE_SIZE = 50;

	/** The form of Jira's dates, such as "2026-12-01T10:00:00.000+0000". */
	public static final DateTimeFormatter JIRA_DATE = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/**
	 * Set by initialize and set back to null by close; get reads it on every request.
	 */
	private BugTracker server;

	private Credentials credentials;

	/**
	 * Both fields are simply overwritten, so an instance can be pointed at another server. Each
	 * request opens its own connection, so nothing else needs to be reset.
	 */
	public void initialize(BugTracker server, Credentials credentials) {
		this.server = server;
		this.credentials = credentials;
	}

	/** Throws BugTrackerNoCredentialsException when Jira refuses the credentials. */
	public void checkCredentials() {
		get("/rest/api/2/myself");
	}

	/** The fields of the server: their names by their ids. */
	public Map<String, String> getFields() {
		try {
			JSONArray fields = new JSONArray(get("/rest/api/2/field"));
			Map<String, String> names = new HashMap<>();
			for (int i = 0; i < fields.length(); i++) {
				// optString gives "" for a field that has no name, but a missing id throws
				// JSONException, and then the whole call fails as a remote error. When two entries
				// share an id, the later one is kept.
				names.put(fields.getJSONObject(i).getString("id"), fields.getJSONObject(i).optString("name"));
			}
			return names;
		} catch (JSONException e) {
			throw new BugTrackerRemoteException("Jira answered its fields in an unknown form", e);
		}
	}

	/**
	 * Every issue that the synchronisation selects, all pages of them: those of its filter, or of its board (only the
	 * active sprint when restrained to it), that its additional JQL matches. The rendered description of each issue
	 * goes into renderedDescriptions by issue key.
	 */
	public List<Issue> findIssues(JiraRemoteSynchronisation sync, Map<String, String> renderedDescriptions) {
		String path;
		String jql;
		// Example: board "12", additional JQL "type = Bug", restrained to the sprint. The path
		// becomes /rest/agile/1.0/board/12/issue and the JQL becomes "type = Bug AND (sprint in
		// openSprints())". For filter "10001" with JQL "project = X", the path is
		// /rest/api/2/search with "filter = 10001 AND (project = X)". The select value is
		// URL-encoded here because it forms part of the path.
		if (sync.isBoard()) {
			path = "/rest/agile/1.0/board/" + URLEncoder.encode(sync.getSelectValue(), UTF_8) + "/issue";
			jql = and(sync.getAdditionalJQL(), sync.isRestraintToActiveSprint() ? "sprint in openSprints()" : null);
		} else {
			path = "/rest/api/2/search";
			jql = and("filter = " + sync.getSelectValue(), sync.getAdditionalJQL());
		}
		List<Issue> issues = new ArrayList<>();
		try {
			JSONArray page;
			// Trace with a total of 120: startAt 0 gives 50 issues, startAt 50 gives 100, startAt
			// 100 gives 120, and 120 >= 120 stops the loop. An empty page also ends the loop, even
			// when the total has not been reached, so a server that stops returning issues cannot
			// keep the loop going.
			do {
				// and never returns null: with no JQL at all it returns "". This matters because
				// URLEncoder.encode would fail on null.
				JSONObject answer = new JSONObject(get(path + "?jql=" + URLEncoder.encode(jql, UTF_8) + "&startAt="
						+ issues.size() + "&maxResults=" + PAGE_SIZE + "&expand=renderedFields"));
				page = answer.getJSONArray("issues");
				for (int i = 0; i < page.length(); i++) {
					issues.add(toIssue(page.getJSONObject(i), renderedDescriptions));
				}
				// A missing "total" in the answer throws JSONException, which is reported as a
				// remote error.
				if (issues.size() >= answer.getInt("total")) {
					break;
				}
			} while (page.length() > 0);
		} catch (JSONException e) {
			throw new BugTrackerRemoteException("Jira answered its issues in an unknown form", e);
		}
		return issues;
	}

	/**
	 * Nothing needs releasing here: every get opens and reads its own connection.
	 */
	@Override
	public void close() {
		server = null;
		credentials = null;
	}

	/**
	 * Joins two JQL clauses and never returns null. The parentheses stop an OR inside other from
	 * widening clause. Examples: ("a", " ") gives "a", (null, "b") gives "b", ("a", "b") gives "a
	 * AND (b)", and (null, null) gives "".
	 */
	private static String and(String clause, String other) {
		if (StringUtils.isBlank(other)) {
			return StringUtils.defaultString(clause);
		}
		return StringUtils.isBlank(clause) ? other : clause + " AND (" + other + ")";
	}

	/**
	 * Every JSON field is kept as an IssueField under its id, so custom fields can be looked up by
	 * id later. Throws JSONException when key, fields, issuetype, project key or updated is
	 * missing.
	 */
	private Issue toIssue(JSONObject json, Map<String, String> renderedDescriptions) throws JSONException {
		JSONObject fields = json.getJSONObject("fields");
		Map<String, IssueField> issueFields = new HashMap<>();
		for (Iterator<?> ids = fields.keys(); ids.hasNext();) {
			String id = (String) ids.next();
			issueFields.put(id, new IssueField(id, fields.get(id)));
		}
		List<Attachment> attachments = new ArrayList<>();
		JSONArray attachmentsJson = fields.optJSONArray("attachment");
		// The null test in the loop condition turns an absent attachment array into an empty list.
		for (int i = 0; attachmentsJson != null && i < attachmentsJson.length(); i++) {
			JSONObject attachment = attachmentsJson.getJSONObject(i);
			attachments.add(new Attachment(attachment.getString("filename"), URI.create(attachment.getString("content")),
					attachment.getString("mimeType")));
		}
		JSONObject rendered = json.optJSONObject("renderedFields");
		// The rendered description is stored under the issue key: "" when renderedFields or its
		// description is absent or JSON null. An issue key seen twice overwrites the earlier
		// entry.
		renderedDescriptions.put(json.getString("key"),
				rendered == null || rendered.isNull("description") ? "" : rendered.getString("description"));
		JSONObject type = fields.getJSONObject("issuetype");
		// summary is null when absent, and description is null when it is JSON null. If "updated"
		// is not in JIRA_DATE's form, Joda throws IllegalArgumentException.
		return new Issue(json.getString("key"), fields.optString("summary", null),
				fields.isNull("description") ? null : fields.getString("description"),
				new IssueType(type.getString("name"), type.optBoolean("subtask")),
				new BasicProject(fields.getJSONObject("project").getString("key")), attachments,
				JIRA_DATE.parseDateTime(fields.getString("updated")), issueFields);
	}

	private String get(String path) {
		try {
			// removeEnd stops a base URL ending in "/" from producing a double slash before
			// "/rest/...".
			HttpURLConnection connection = (HttpURLConnection) new URL(StringUtils.removeEnd(server.getUrl(), "/") + path)
				.openConnection();
			connection.setRequestProperty("Accept", "application/json");
			// The headers must be set, and OAuth 1.0a signing done, before getResponseCode opens
			// the connection.
			authenticate(connection);
			int status = connection.getResponseCode();
			// This test comes before the general one at 300, so refused credentials raise the
			// credentials exception and not the remote one.
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new BugTrackerNoCredentialsException("Jira refused the credentials (HTTP " + status + ")", null);
			}
			// Redirects (3xx) count as errors too. The error stream can be null, and read turns
			// that into "".
			if (status >= HttpURLConnection.HTTP_MULT_CHOICE) {
				throw new BugTrackerRemoteException("Jira answered HTTP " + status + " to " + path + " : " + read(connection.getErrorStream()), null);
			}
			return read(connection.getInputStream());
		} catch (IOException e) {
			throw new BugTrackerRemoteException("Jira could not be reached at " + server.getUrl(), e);
		} catch (OAuthException e) {
			throw new BugTrackerLocalException("the request to Jira could not be signed", e);
		}
	}

	private void authenticate(HttpURLConnection connection) throws OAuthException {
		// The cast in each case relies on the credentials' class matching the protocol they
		// report.
		switch (credentials.getImplementedProtocol()) {
		case BASIC_AUTH:
			BasicAuthenticationCredentials basic = (BasicAuthenticationCredentials) credentials;
			// Example: username "u" and password "p" give "u:p", which Base64 turns into the
			// header "Basic dTpw".
			String login = basic.getUsername() + ":" + new String(basic.getPassword());
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(UTF_8)));
			break;
		case OAUTH_2:
			connection.setRequestProperty("Authorization", "Bearer " + ((OAuth2Credentials) credentials).getAccessToken());
			break;
		case OAUTH_1A:
			OAuth1aCredentials oauth = (OAuth1aCredentials) credentials;
			DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(oauth.getConsumerKey(), oauth.getConsumerSecret());
			consumer.setTokenWithSecret(oauth.getToken(), oauth.getTokenSecret());
			// Signpost adds the OAuth 1.0a Authorization header to the connection, signed with the
			// consumer and token secrets.
			consumer.sign(connection);
			break;
		default:
			// Reached for any protocol other than the three in PROTOCOLS.
			throw new IllegalArgumentException("unsupported credentials type : " + credentials.getClass().getSimpleName());
		}
	}

	/**
	 * try-with-resources closes the stream after reading, and it skips the close when the stream
	 * is null.
	 */
	private static String read(InputStream in) throws IOException {
		try (InputStream body = in) {
			return body == null ? "" : new String(body.readAllBytes(), UTF_8);
		}
	}
}
