package org.bravibex.tm.domain.requirement;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's folder of a requirement library. */
@Entity
@Getter
@NoArgsConstructor
public class RequirementFolder extends RequirementLibraryNode {

	private String name;

	public RequirementFolder(String name) {
		this.name = name;
	}
}
