package org.bravibex.tm.domain.requirement;

/** Stand-in of the host's criticality of a requirement. */
public enum RequirementCriticality {
	CRITICAL,
	MAJOR,
	MINOR,
	UNDEFINED
}
