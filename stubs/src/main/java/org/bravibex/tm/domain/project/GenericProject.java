package org.bravibex.tm.domain.project;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import org.bravibex.tm.domain.infolist.InfoList;

/** Stand-in of the host's project or project template, with its list of requirement categories. */
@Entity
@Getter
@NoArgsConstructor
public class GenericProject {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	@ManyToOne
	private InfoList requirementCategories;

	public GenericProject(String name, InfoList requirementCategories) {
		this.name = name;
		this.requirementCategories = requirementCategories;
	}
}
