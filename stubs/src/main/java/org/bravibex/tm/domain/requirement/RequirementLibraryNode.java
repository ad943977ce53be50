package org.bravibex.tm.domain.requirement;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import org.bravibex.tm.domain.project.Project;

/** Stand-in of the host's node of a project's requirement library: a folder or a requirement. */
@Entity
@Getter
@Setter
public abstract class RequirementLibraryNode {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Project project;

	/** null at the root of the library */
	@ManyToOne
	private RequirementFolder folder;

	public abstract String getName();
}
