/*
 * An immutable pair set once by the constructor; its getters let a JSON serializer write it with
 * the properties exception and message.
 */
package org.bravibex.tm.plugin.rest.admin.exception;

/**
 * The JSON body of an error: the kind of exception and its message.
 */
public class JsonExceptionJiraSync {

	private final String exception;

	private final String message;

	public JsonExceptionJiraSync(String exception, String message) {
		this.exception = exception;
		this.message = message;
	}

	public String getException() {
		return exception;
	}

	public String getMessage() {
		return message;
	}
}
