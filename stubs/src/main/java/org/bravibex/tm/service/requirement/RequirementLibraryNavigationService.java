package org.bravibex.tm.service.requirement;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.Requirement;
import org.bravibex.tm.domain.requirement.RequirementFolder;
import org.bravibex.tm.domain.requirement.RequirementLibraryNode;

/** Stand-in of the host's navigation in the requirement libraries. */
@Service
@Transactional
public class RequirementLibraryNavigationService {

	@PersistenceContext
	private EntityManager entityManager;

	/** "/project/folder/name", with "/" in a name escaped as "\/" */
	public String getPathAsString(Long nodeId) {
		RequirementLibraryNode node = entityManager.find(RequirementLibraryNode.class, nodeId);
		StringBuilder path = new StringBuilder("/" + node.getProject().getName().replace("/", "\\/"));
		int projectEnd = path.length();
		for (; node != null; node = node.getFolder()) {
			path.insert(projectEnd, "/" + node.getName().replace("/", "\\/"));
		}
		return path.toString();
	}

	public Requirement findRequirement(Long requirementId) {
		return entityManager.find(Requirement.class, requirementId);
	}

	/** The folder at the end of these folder names from the root of the project's library, made where missing; null for none. */
	public RequirementFolder mkdirs(Project project, String... names) {
		RequirementFolder folder = null;
		for (String name : names) {
			if (name.isBlank()) {
				continue;
			}
			RequirementFolder parent = folder;
			folder = entityManager.createQuery("select f from RequirementFolder f where f.project = :project and f.name = :name", RequirementFolder.class)
				.setParameter("project", project).setParameter("name", name)
				.getResultStream().filter(found -> found.getFolder() == parent).findFirst()
				.orElseGet(() -> {
					RequirementFolder created = new RequirementFolder(name);
					created.setProject(project);
					created.setFolder(parent);
					entityManager.persist(created);
					return created;
				});
		}
		return folder;
	}
}
