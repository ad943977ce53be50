package org.bravibex.tm.domain.requirement;

/** Stand-in of the host's status of a requirement version. */
public enum RequirementStatus {
	WORK_IN_PROGRESS,
	UNDER_REVIEW,
	APPROVED,
	OBSOLETE
}
