package org.bravibex.tm.service.internal.batchimport;

import lombok.Getter;
import lombok.Setter;

/** Stand-in of the host's batch import target of a version of a requirement. */
@Getter
public class RequirementVersionTarget {

	private final RequirementTarget requirement;

	@Setter
	private Integer version;

	public RequirementVersionTarget(RequirementTarget requirement, Integer version) {
		this.requirement = requirement;
		this.version = version;
	}

	public String getPath() {
		return requirement.getPath();
	}
}
