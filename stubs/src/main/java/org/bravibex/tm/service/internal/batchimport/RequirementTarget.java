package org.bravibex.tm.service.internal.batchimport;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in of the host's batch import target of a requirement: its path, "/project/folder/name" with "/" in a
 * name escaped as "\/", and the remote issue it is synchronised with.
 */
@Getter
@Setter
public class RequirementTarget {

	private final String path;

	private String remoteKey;

	private Long remoteSynchronisationId;

	public RequirementTarget(String path) {
		this.path = path;
	}
}
