package org.bravibex.tm.domain.synchronisation;

/** Stand-in of the host's outcome of a remote synchronisation run, with the key of its label. */
public enum SynchronisationStatus {
	NEVER_EXECUTED("NeverExecuted"),
	SUCCESS("Success"),
	PARTIAL_SUCCESS("PartialSuccess"),
	FAILURE("Failure");

	private final String i18nKey;

	SynchronisationStatus(String i18nKey) {
		this.i18nKey = i18nKey;
	}

	public String getI18nKey() {
		return i18nKey;
	}
}
