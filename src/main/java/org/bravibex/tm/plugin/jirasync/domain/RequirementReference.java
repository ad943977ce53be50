/*
 * An immutable holder of a requirement's path, built by PluginRequirementDao from the navigation
 * service's path of a synchronised requirement.
 */
package org.bravibex.tm.plugin.jirasync.domain;

/**
 * A requirement already synchronised, known by its path as the batch import takes it: "/project/folder/name", with
 * "/" in a name escaped as "\/".
 */
public class RequirementReference {

	private final String requirementPath;

	public RequirementReference(String requirementPath) {
		this.requirementPath = requirementPath;
	}

	public String getRequirementPath() {
		return requirementPath;
	}
}
