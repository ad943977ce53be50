package org.bravibex.tm.service.project;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.domain.project.GenericProject;

/** Stand-in of the host's finder of projects. */
@Service
@Transactional(readOnly = true)
public class GenericProjectFinder {

	@PersistenceContext
	private EntityManager entityManager;

	public GenericProject findById(Long projectId) {
		return entityManager.find(GenericProject.class, projectId);
	}
}
