package org.bravibex.tm.service.importer;

/** Stand-in of the host's status of a batch import log entry. */
public enum ImportStatus {
	OK,
	FAILURE
}
