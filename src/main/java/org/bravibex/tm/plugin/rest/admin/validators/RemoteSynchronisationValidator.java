/*
 * Checks every property of a new synchronisation body and gathers all rejections in one
 * BindException, which is thrown only after the last check.
 */
package org.bravibex.tm.plugin.rest.admin.validators;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindException;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.plugin.rest.admin.jackson.model.JiraRemoteSynchronisationModelDto;

/**
 * A new synchronisation has a name of its own in the project, a server, a select type FILTER or BOARD with the
 * numeric id of that filter or board, and the path of a folder.
 */
@Component
public class RemoteSynchronisationValidator {

	@PersistenceContext
	private EntityManager entityManager;

	public void validatePostRemoteSynchronisation(JiraRemoteSynchronisationModelDto synchronisationDto, Long projectId) throws BindException {
		BindException errors = new BindException(synchronisationDto, "synchronisation");
		if (StringUtils.isBlank(synchronisationDto.getName())) {
			errors.rejectValue("name", "required", "name is required");
		} else if (!entityManager.createQuery("select s.id from RemoteSynchronisation s where s.project.id = :projectId and s.name = :name")
			.setParameter("projectId", projectId).setParameter("name", synchronisationDto.getName()).getResultList().isEmpty()) {
			errors.rejectValue("name", "duplicate", "the project already has a synchronisation '" + synchronisationDto.getName() + "'");
		}
		// The null test comes first because JPA's find rejects a null key with
		// IllegalArgumentException.
		if (synchronisationDto.getServerId() == null || entityManager.find(BugTracker.class, synchronisationDto.getServerId()) == null) {
			errors.rejectValue("serverId", "unknown", "server_id must be the id of a server");
		}
		// Case is ignored, so filter passes; null fails.
		if (!StringUtils.equalsAnyIgnoreCase(synchronisationDto.getSelectTypeConst(), "FILTER", "BOARD")) {
			errors.rejectValue("selectTypeConst", "invalid", "select_type must be FILTER or BOARD");
		}
		// isNumeric accepts digits only: 10000 passes, while null, -1 or 10.0 fail.
		if (!StringUtils.isNumeric(synchronisationDto.getSelectValue())) {
			errors.rejectValue("selectValue", "invalid", "select_value must be the id of the filter or board");
		}
		// Slashes are removed before the blank test, so / or // is rejected while Jira/Demo
		// passes; null is rejected too.
		if (StringUtils.isBlank(StringUtils.remove(synchronisationDto.getSynchronisationPath(), '/'))) {
			errors.rejectValue("synchronisationPath", "required", "synchronisation_path must name a folder");
		}
		if (errors.hasErrors()) {
			throw errors;
		}
	}
}
