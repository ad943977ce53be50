package org.bravibex.tm.service.importer;

/** Stand-in of the host's batch import modes. */
public enum ImportMode {
	CREATE,
	UPDATE
}
