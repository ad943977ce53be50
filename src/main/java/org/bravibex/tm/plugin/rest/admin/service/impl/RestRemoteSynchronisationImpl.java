/*
 * Bridges the REST admin API to the Jira synchronisation plugin for one project's
 * synchronisations. Reads go through the repository or `EntityManager`, and changes are delegated
 * to `ConfigurationService`. After a change, the entity is fetched again and returned as a fresh
 * model. Each result is produced in the same two steps: wrap the `RemoteSynchronisation` entity in
 * a `JiraRemoteSynchronisation`, then pass it to a builder from the provider. Every method runs in
 * one transaction, so a runtime exception thrown after a plugin-service change rolls that change
 * back.
 */
package org.bravibex.tm.plugin.rest.admin.service.impl;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModel;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModelBuilder;
import org.bravibex.tm.plugin.jirasync.domain.JiraRemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.service.ConfigurationService;
import org.bravibex.tm.plugin.rest.admin.jackson.model.JiraRemoteSynchronisationModelDto;
import org.bravibex.tm.plugin.rest.admin.service.RestRemoteSynchronisationService;
import org.bravibex.tm.plugin.rest.admin.service.patcher.JiraRemoteSynchronisationPatcher;
import org.bravibex.tm.plugin.rest.repository.RestRemoteSynchronisationRepository;

@Service
@Transactional
public class RestRemoteSynchronisationImpl implements RestRemoteSynchronisationService {

	@Inject
	private ConfigurationService pluginService;

	@Inject
	private Provider<JiraRemoteSynchronisationModelBuilder> syncModelBuilderProvider;

	@Inject
	private JiraRemoteSynchronisationPatcher jiraRemoteSynchronisationPatcher;

	@PersistenceContext
	private EntityManager entityManager;

	@Inject
	private RestRemoteSynchronisationRepository restRemoteSynchronisationRepository;

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public Page<JiraRemoteSynchronisationModel> findAllSynchronisationByProjectId(Long projectId, Pageable pageable) {
		// `Page.map` converts each entity while keeping the page number, size and total count. For
		// example, page 1 of size 20 over 45 rows still reports 45 total and 3 pages.
		Page<RemoteSynchronisation> page = restRemoteSynchronisationRepository.findAllByProject_Id(projectId, pageable);
		return page.map(synchronisation -> {
			JiraRemoteSynchronisation jiraSynchronisation = new JiraRemoteSynchronisation(synchronisation);
			return syncModelBuilderProvider.get().build(jiraSynchronisation);
		});
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public JiraRemoteSynchronisationModel getSynchronisationById(Long synchronisationId) throws EntityNotFoundException {
		RemoteSynchronisation remoteSynchronisation = entityManager.find(RemoteSynchronisation.class, synchronisationId);
		// An unknown id becomes an `EntityNotFoundException` instead of a null passed on to the
		// builder.
		if (remoteSynchronisation == null) {
			throw new EntityNotFoundException();
		}
		JiraRemoteSynchronisation jiraRemoteSynchronisation = new JiraRemoteSynchronisation(remoteSynchronisation);
		return syncModelBuilderProvider.get().build(jiraRemoteSynchronisation);
	}

	@Override
	public JiraRemoteSynchronisationModel addJiraRemoteSynchronisation(Long projectId, JiraRemoteSynchronisationModelDto synchronisationDto) {

		// Starts from an empty model so that only the values the patcher copies from the DTO end
		// up in the new synchronisation.
		JiraRemoteSynchronisationModel synchronisation = new JiraRemoteSynchronisationModel();

		jiraRemoteSynchronisationPatcher.patch(synchronisation, synchronisationDto);

		// The plugin service creates the synchronisation and returns the created object, and that
		// object is what gets built into the response.
		JiraRemoteSynchronisation newSynchro = pluginService.addJiraRemoteSynchronisation(projectId, synchronisation);

		return syncModelBuilderProvider.get().build(newSynchro);
	}

	@Override
	public JiraRemoteSynchronisationModel updateSynchronisation(Long jiraSynchroId, JiraRemoteSynchronisationModelDto synchronisationDto) {
		// Each of the three flags is checked on its own. A body holding only `name` triggers just
		// the rename, and a body with none of the three keys changes nothing but still returns the
		// current state.
		if(synchronisationDto.isHasName()) {
			// The plugin service takes the id as a String, so the Long is converted with
			// `String.valueOf`, e.g. 42 becomes "42".
			pluginService.changeSyncName(String.valueOf(jiraSynchroId), synchronisationDto.getName());
		}
		if (synchronisationDto.isHasAdditionalJQL()) {
			pluginService.changeSyncAdditionalJQL(String.valueOf(jiraSynchroId), synchronisationDto.getAdditionalJQL());
		}
		if (synchronisationDto.isHasSelectValue()) {
			pluginService.changeSyncSelectValue(String.valueOf(jiraSynchroId), synchronisationDto.getSelectValue());
		}
		RemoteSynchronisation synchro = entityManager.find(RemoteSynchronisation.class, jiraSynchroId);
		// This check runs after the change calls. For an unknown id, those calls have already run,
		// and the exception then rolls back the transaction.
		if (synchro == null) {
			throw new EntityNotFoundException();
		}

		return syncModelBuilderProvider.get().build(new JiraRemoteSynchronisation(synchro));
	}

	@Override
	public void deleteSynchronisation(Long jiraSynchroId) {
		pluginService.deleteJiraRemoteSynchronisation(jiraSynchroId);
	}

	@Override
	public JiraRemoteSynchronisationModel commandFullSynchronisation(Long jiraSynchroId) {
		// The full synchronisation is commanded first, and the entity is then read back to report
		// its state.
		pluginService.commandFullSynchronisation(jiraSynchroId);
		RemoteSynchronisation synchro = entityManager.find(RemoteSynchronisation.class, jiraSynchroId);
		return syncModelBuilderProvider.get().build(new JiraRemoteSynchronisation(synchro));
	}

	@Override
	public JiraRemoteSynchronisationModel changeSync(String syncId, String synchronisationEnable) {
		pluginService.changeSync(syncId, synchronisationEnable);
		// `Long.valueOf` throws `NumberFormatException` for a non-numeric id, e.g. "abc". This
		// happens after `changeSync` has run, and the exception rolls back the transaction. "7"
		// becomes 7L.
		RemoteSynchronisation synchro = entityManager.find(RemoteSynchronisation.class, Long.valueOf(syncId));
		return syncModelBuilderProvider.get().build(new JiraRemoteSynchronisation(synchro));
	}
}
