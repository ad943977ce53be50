/*
 * Holds two stateless lookups. getJiraInstanceType asks a Jira URL about its deployment, without
 * credentials. getFieldValue turns a mapped field of an Issue built by JiraClient into a
 * JiraValue: the key, summary and description come from the Issue's own properties, and every
 * other id is looked up in its IssueField map and flattened to text by text.
 */
package org.bravibex.tm.plugin.jirasync.helpers;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jirasync.com.atlassian.jira.rest.client.api.domain.Issue;
import jirasync.com.atlassian.jira.rest.client.api.domain.IssueField;
import jirasync.org.codehaus.jettison.json.JSONArray;
import jirasync.org.codehaus.jettison.json.JSONException;
import jirasync.org.codehaus.jettison.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.bravibex.tm.plugin.jirasync.service.SynchronisationEffectiveConfiguration.EffectiveMapping;

/**
 * What the plug-in reads of Jira outside of a synchronisation's client: the kind of a Jira instance, and the value
 * of a mapped field of an issue.
 */
@Component
public class JiraHelper {

	/** Keys by which the text of a JSON object value is found, in this order: options, users, issues. */
	private static final String[] TEXT_KEYS = { "name", "value", "displayName", "key" };

	/**
	 * "cloud" or "server", as the Jira at this URL tells of its deployment; null when it does not answer.
	 */
	public String getJiraInstanceType(String bugTrackerUrl) {
		// The request carries no credentials. The try block closes the stream whether parsing
		// succeeds or fails.
		try (InputStream in = new URL(StringUtils.removeEnd(bugTrackerUrl, "/") + "/rest/api/2/serverInfo").openStream()) {
			// A missing "deploymentType" throws JSONException, so the method returns null, just as
			// it does when the server is unreachable.
			return new JSONObject(new String(in.readAllBytes(), UTF_8)).getString("deploymentType").toLowerCase();
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	/**
	 * The value of the mapped Jira field of the issue, as text. Throws IllegalArgumentException when the value has
	 * no text form.
	 */
	public JiraValue getFieldValue(Issue issue, EffectiveMapping mapping) {
		// Only these three ids are read from the Issue's own properties. Every other id is a key
		// of the field map that JiraClient.toIssue fills with every field of the issue.
		switch (mapping.getJiraFieldId()) {
		case "issuekey":
			return new JiraValue(issue.getKey());
		case "summary":
			return new JiraValue(issue.getSummary());
		case "description":
			return new JiraValue(issue.getDescription());
		default:
			IssueField field = issue.getField(mapping.getJiraFieldId());
			// An id that the issue lacks gives a JiraValue holding null.
			return new JiraValue(field == null ? null : text(field.getValue()));
		}
	}

	/**
	 * Arrays are flattened element by element and joined with ", ". For an object, the first key
	 * of TEXT_KEYS it contains wins. Example: [{"name":"A"},{"value":"B"}] gives "A, B". JSON null
	 * gives null, and numbers and booleans give their toString.
	 */
	private static String text(Object value) {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<String> texts = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				texts.add(text(array.opt(i)));
			}
			return String.join(", ", texts);
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (String key : TEXT_KEYS) {
				if (object.has(key)) {
					return object.optString(key);
				}
			}
			throw new IllegalArgumentException("no text in the value " + value);
		}
		return value == null || JSONObject.NULL.equals(value) ? null : value.toString();
	}
}
