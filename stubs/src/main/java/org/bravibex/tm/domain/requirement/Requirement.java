package org.bravibex.tm.domain.requirement;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Stand-in of the host's requirement: a node of the library with its current version. */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class Requirement extends RequirementLibraryNode {

	@OneToOne(cascade = CascadeType.ALL)
	private RequirementVersion currentVersion;

	@OneToOne(mappedBy = "requirement")
	private RequirementSyncExtender syncExtender;

	private boolean highLevel;

	public Requirement(RequirementVersion version) {
		this.currentVersion = version;
		version.setRequirement(this);
	}

	@Override
	public String getName() {
		return currentVersion.getName();
	}
}
