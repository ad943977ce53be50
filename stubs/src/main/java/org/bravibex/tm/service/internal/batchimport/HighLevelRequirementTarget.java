package org.bravibex.tm.service.internal.batchimport;

/** Stand-in of the host's batch import target of a high-level requirement. */
public class HighLevelRequirementTarget extends RequirementTarget {

	public HighLevelRequirementTarget(String path) {
		super(path);
	}
}
