package org.bravibex.tm.service.importer;

import lombok.Value;

/** Stand-in of the host's batch import log entry: what went wrong with a target, as a message key and its arguments. */
@Value
public class LogEntry {

	Object target;

	ImportStatus status;

	String i18nError;

	Object[] errorArgs;
}
