package org.bravibex.tm.domain.project;

import javax.persistence.Entity;

import lombok.NoArgsConstructor;
import org.bravibex.tm.domain.infolist.InfoList;

/** Stand-in of the host's project. */
@Entity
@NoArgsConstructor
public class Project extends GenericProject {

	public Project(String name, InfoList requirementCategories) {
		super(name, requirementCategories);
	}
}
