/*
 * Defines the REST-facing operations on a project's Jira synchronisations: paged listing, lookup,
 * create, partial update, delete, full resync and enable toggling. Every operation that returns a
 * value returns a freshly built `JiraRemoteSynchronisationModel`.
 */
package org.bravibex.tm.plugin.rest.admin.service;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModel;
import org.bravibex.tm.plugin.rest.admin.jackson.model.JiraRemoteSynchronisationModelDto;

public interface RestRemoteSynchronisationService {

	Page<JiraRemoteSynchronisationModel> findAllSynchronisationByProjectId(Long projectId, Pageable pageable);

	JiraRemoteSynchronisationModel getSynchronisationById(Long synchronisationId);

	JiraRemoteSynchronisationModel addJiraRemoteSynchronisation(Long projectId, JiraRemoteSynchronisationModelDto synchronisationDto);
	/**
	 * Applies only the DTO fields whose "has" flag is set, then returns the model as stored.
	 */
	JiraRemoteSynchronisationModel updateSynchronisation(Long jiraSynchroId, JiraRemoteSynchronisationModelDto synchronisationDto);
	void deleteSynchronisation(Long jiraSynchroId);
	JiraRemoteSynchronisationModel commandFullSynchronisation(Long jiraSynchroId);
	/**
	 * Takes the id and the enabled state as Strings. The id must parse as a Long in the
	 * implementation.
	 */
	JiraRemoteSynchronisationModel changeSync(String syncId, String synchronisationEnable);
}
