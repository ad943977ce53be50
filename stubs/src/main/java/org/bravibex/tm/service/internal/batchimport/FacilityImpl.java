package org.bravibex.tm.service.internal.batchimport;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.domain.event.RequirementCreation;
import org.bravibex.tm.domain.milestone.Milestone;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.Requirement;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.security.UserContextHolder;
import org.bravibex.tm.service.importer.ImportStatus;
import org.bravibex.tm.service.importer.LogEntry;
import org.bravibex.tm.service.requirement.RequirementLibraryFinderService;
import org.bravibex.tm.service.requirement.RequirementLibraryNavigationService;

/**
 * Stand-in of the host's batch import engine, for requirement versions: creates them at their path (missing
 * folders included) with a creation event, updates the current version of a synchronised requirement, and
 * binds the milestones named by the instructions once the batch is done.
 */
@Service
@Transactional
public class FacilityImpl {

	@PersistenceContext
	private EntityManager entityManager;

	@Inject
	private RequirementLibraryNavigationService navigationService;

	@Inject
	private RequirementLibraryFinderService finderService;

	public LogTrain createRequirementVersion(RequirementVersionInstruction instruction) {
		LogTrain logs = new LogTrain();
		RequirementVersionTarget target = instruction.getTarget();
		// "\/" stays inside a name, every other "/" separates two names
		String[] names = target.getPath().split("(?<!\\\\)/");
		List<Project> projects = entityManager.createQuery("select p from Project p where p.name = :name", Project.class)
			.setParameter("name", names.length > 1 ? names[1].replace("\\/", "/") : "").getResultList();
		RequirementVersion version = instruction.getRequirementVersion();
		if (projects.isEmpty() || names.length < 3 || version.getName() == null || version.getName().isBlank()) {
			logs.getEntries().add(new LogEntry(target, ImportStatus.FAILURE, "message.import.log.error.path", new Object[] { target.getPath() }));
			instruction.setFatalError(true);
			return logs;
		}
		Requirement requirement = version.getRequirement();
		requirement.setProject(projects.get(0));
		String[] folders = Arrays.stream(names, 2, names.length - 1).map(name -> name.replace("\\/", "/")).toArray(String[]::new);
		requirement.setFolder(navigationService.mkdirs(projects.get(0), folders));
		requirement.setHighLevel(target.getRequirement() instanceof HighLevelRequirementTarget);
		version.getCustomFields().putAll(instruction.getCustomFields());
		version.setCreatedBy(version.getCreatedBy() != null ? version.getCreatedBy() : UserContextHolder.getUsername());
		version.setCreatedOn(version.getCreatedOn() != null ? version.getCreatedOn() : new Date());
		entityManager.persist(requirement);
		entityManager.persist(new RequirementCreation(version, UserContextHolder.getUsername()));
		return logs;
	}

	public LogTrain updateRequirementVersion(RequirementVersionInstruction instruction) {
		LogTrain logs = new LogTrain();
		RequirementTarget target = instruction.getTarget().getRequirement();
		Long requirementId = finderService.findNodeIdByRemoteKeyAndSynchronisationId(target.getRemoteKey(),
			target.getRemoteSynchronisationId());
		if (requirementId == null) {
			logs.getEntries().add(new LogEntry(instruction.getTarget(), ImportStatus.FAILURE, "message.import.log.error.notFound", new Object[] { target.getPath() }));
			instruction.setFatalError(true);
			return logs;
		}
		RequirementVersion data = instruction.getRequirementVersion();
		RequirementVersion version = navigationService.findRequirement(requirementId).getCurrentVersion();
		version.setName(data.getName());
		version.setReference(data.getReference());
		version.setDescription(data.getDescription());
		version.setCriticality(data.getCriticality());
		version.setStatus(data.getStatus());
		version.setCategory(data.getCategory());
		version.getCustomFields().putAll(instruction.getCustomFields());
		version.setLastModifiedBy(data.getLastModifiedBy() != null ? data.getLastModifiedBy() : UserContextHolder.getUsername());
		version.setLastModifiedOn(data.getLastModifiedOn() != null ? data.getLastModifiedOn() : new Date());
		instruction.setRequirementVersion(version);
		return logs;
	}

	public void postprocess(List<RequirementVersionInstruction> instructions) {
		for (RequirementVersionInstruction instruction : instructions) {
			if (instruction.getMilestones() != null) {
				List<Milestone> milestones = entityManager.createQuery("select m from Milestone m where m.label in :labels", Milestone.class)
					.setParameter("labels", Arrays.asList(instruction.getMilestones())).getResultList();
				instruction.getRequirementVersion().setMilestones(new HashSet<>(milestones));
			}
		}
	}
}
