package org.bravibex.tm.service.internal.batchimport;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.service.importer.ImportMode;

/**
 * Stand-in of the host's batch import instruction: the data of a requirement version for a target. Once
 * imported, it holds the stored version.
 */
@Getter
@Setter
public class RequirementVersionInstruction {

	private final RequirementVersionTarget target;

	private RequirementVersion requirementVersion;

	private ImportMode mode;

	private boolean fatalError;

	private String[] milestones;

	private final Map<String, String> customFields = new HashMap<>();

	public RequirementVersionInstruction(RequirementVersionTarget target, RequirementVersion requirementVersion) {
		this.target = target;
		this.requirementVersion = requirementVersion;
	}

	public void addCustomField(String code, String value) {
		customFields.put(code, value);
	}
}
