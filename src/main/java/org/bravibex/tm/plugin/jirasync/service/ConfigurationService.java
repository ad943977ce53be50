/*
 * Service layer of the plug-in, with each public method in one transaction. Configuration changes
 * read the project's Configuration, change it and store it whole through the DAO. Synchronisation
 * changes alter the managed RemoteSynchronisation, directly or through a JiraRemoteSynchronisation
 * wrapper, and JPA writes them at commit. A full synchronisation opens a fresh JiraClient with the
 * server's application credentials and fetches the issues and field names. It then feeds them,
 * with the project's configuration, into a fresh importer, and finally records the outcome and the
 * dates on the synchronisation.
 */
package org.bravibex.tm.plugin.jirasync.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;

import jirasync.com.atlassian.jira.rest.client.api.domain.Issue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.csp.core.bugtracker.core.BugTrackerNoCredentialsException;
import org.bravibex.csp.core.bugtracker.core.BugTrackerRemoteException;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.domain.synchronisation.SynchronisationStatus;
import org.bravibex.tm.domain.users.User;
import org.bravibex.tm.plugin.jirasync.client.JiraClient;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModel;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.domain.FieldMapping;
import org.bravibex.tm.plugin.jirasync.domain.JiraRemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.importer.ImporterState;
import org.bravibex.tm.plugin.jirasync.importer.JiraRequirementImporter;
import org.bravibex.tm.plugin.jirasync.repository.PluginRequirementDao;
import org.bravibex.tm.plugin.jirasync.service.finder.RemoteRequirementKeys;
import org.bravibex.tm.security.UserContextHolder;
import org.bravibex.tm.service.requirement.RequirementLibraryNavigationService;
import org.bravibex.tm.service.servers.StoredCredentialsManager;

/**
 * The plug-in's settings of a project, and its Jira synchronisations: their creation, changes and removal, and the
 * full synchronisation that imports the issues a synchronisation selects as requirements. Synchronisation ids come
 * as text from the web layer.
 */
@Service
@Transactional
public class ConfigurationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationService.class);

	@Inject
	private PluginRequirementDao dao;

	@PersistenceContext
	private EntityManager entityManager;

	@Inject
	private RequirementLibraryNavigationService navigationService;

	@Inject
	private StoredCredentialsManager credentialsManager;

	/**
	 * JiraClient has prototype scope, so each get() returns a new, uninitialized client.
	 */
	@Inject
	private Provider<JiraClient> clientProvider;

	@Inject
	private Provider<JiraRequirementImporter> importerProvider;

	public Configuration getConfigurationForProject(Long projectId) {
		return dao.getConfigurationForProject(projectId);
	}

	public void addFieldMapping(Long projectId, FieldMapping mapping) {
		Configuration configuration = dao.getConfigurationForProject(projectId);
		configuration.addFieldMapping(mapping);
		dao.storeConfigurationForProject(projectId, configuration);
	}

	public void removeFieldMappingsByIds(Long projectId, List<String> mappingIds) {
		Configuration configuration = dao.getConfigurationForProject(projectId);
		// Ids are removed one at a time, and the configuration is stored only once, at the end.
		mappingIds.forEach(configuration::removeFieldMapping);
		dao.storeConfigurationForProject(projectId, configuration);
	}

	public void updateValueMappings(Long projectId, String yamlScript) {
		Configuration configuration = dao.getConfigurationForProject(projectId);
		configuration.setYamlFieldvalueMapping(yamlScript);
		dao.storeConfigurationForProject(projectId, configuration);
	}

	/**
	 * A new synchronisation of the project, owned by the current user; the folder at its synchronisation path is
	 * made where missing.
	 */
	public JiraRemoteSynchronisation addJiraRemoteSynchronisation(Long projectId, JiraRemoteSynchronisationModel model) {
		Project project = entityManager.find(Project.class, projectId);
		RemoteSynchronisation remoteSynchronisation = new RemoteSynchronisation();
		remoteSynchronisation.setName(model.getName());
		remoteSynchronisation.setServer(entityManager.find(BugTracker.class, model.getServerId()));
		remoteSynchronisation.setProject(project);
		// The owner is the user whose login matches the current user name, or null when no user
		// matches.
		remoteSynchronisation.setOwner(entityManager.createQuery("select u from User u where u.login = :login", User.class)
			.setParameter("login", UserContextHolder.getUsername()).getResultStream().findFirst().orElse(null));
		remoteSynchronisation.setSelectType(model.getSelectType());
		remoteSynchronisation.setSelectValue(model.getSelectValue());
		remoteSynchronisation.setSynchronisationEnable(model.getSynchronisationEnable());
		JiraRemoteSynchronisation synchronisation = new JiraRemoteSynchronisation(remoteSynchronisation);
		synchronisation.setAdditionalJQL(model.getAdditionalJQL());
		synchronisation.setRestraintToActiveSprint(model.getRestrainToActiveSprint());
		synchronisation.setSynchronisationPath(model.getSynchronisationPath());
		// The path is split on "/": "Sprints/Team A" gives ["Sprints", "Team A"], and a leading
		// "/" gives an empty first element.
		synchronisation.setTargetFolderId(navigationService.mkdirs(project, model.getSynchronisationPath().split("/")).getId());
		// Persisted after the options are set, so the Jira settings are saved together with the
		// entity.
		entityManager.persist(remoteSynchronisation);
		return synchronisation;
	}

	public void changeSyncName(String syncId, String name) {
		// find throws NumberFormatException for an id that is not numeric, and
		// EntityNotFoundException for an unknown one. The new name is written at commit.
		find(syncId).setName(name);
	}

	public void changeSyncAdditionalJQL(String syncId, String additionalJQL) {
		new JiraRemoteSynchronisation(find(syncId)).setAdditionalJQL(additionalJQL);
	}

	public void changeSyncSelectValue(String syncId, String selectValue) {
		find(syncId).setSelectValue(selectValue);
	}

	/** enabled: "true" activates the synchronisation, anything else deactivates it. */
	public void changeSync(String syncId, String enabled) {
		find(syncId).setSynchronisationEnable(Boolean.parseBoolean(enabled));
	}

	/** The requirements of the synchronisation stay in the project, no longer synchronised. */
	public void deleteJiraRemoteSynchronisation(Long syncId) {
		// The extenders are deleted first, so that no extender row still refers to the
		// synchronisation when it is removed.
		entityManager.createQuery("delete from RequirementSyncExtender e where e.remoteSynchronisation.id = :syncId")
			.setParameter("syncId", syncId).executeUpdate();
		entityManager.remove(entityManager.find(RemoteSynchronisation.class, syncId));
	}

	/**
	 * Imports the issues that the synchronisation selects, with the server's application credentials, and records
	 * the outcome: a failure when Jira cannot be read, a partial success when a field could not be imported. Throws
	 * UnsupportedOperationException when the synchronisation is deactivated.
	 */
	public void commandFullSynchronisation(Long syncId) {
		RemoteSynchronisation remoteSynchronisation = entityManager.find(RemoteSynchronisation.class, syncId);
		JiraRemoteSynchronisation synchronisation = new JiraRemoteSynchronisation(remoteSynchronisation);
		// Fails before Jira is contacted; no status or date is recorded.
		if (!synchronisation.isSynchronisationEnable()) {
			throw new UnsupportedOperationException("the synchronisation " + syncId + " is deactivated");
		}
		BugTracker server = remoteSynchronisation.getServer();
		ImporterState state = new ImporterState();
		SynchronisationStatus outcome;
		// try-with-resources closes the client even when an exception leaves the block.
		try (JiraClient client = clientProvider.get()) {
			client.initialize(server, credentialsManager.findAppLevelCredentials(server.getId()));
			Map<String, String> renderedDescriptions = new HashMap<>();
			// Fills renderedDescriptions, which is handed to the importer later.
			List<Issue> issues = client.findIssues(synchronisation, renderedDescriptions);
			JiraRequirementImporter importer = importerProvider.get();
			importer.setServer(server);
			importer.setProject(remoteSynchronisation.getProject());
			importer.setState(state);
			// getFields makes a second request, for the names of the server's fields by id.
			importer.setConfiguration(new SynchronisationEffectiveConfiguration(
					dao.getConfigurationForProject(remoteSynchronisation.getProject().getId()), client.getFields()));
			importer.configure();
			importer.importJiraTickets(issues, synchronisation,
					new RemoteRequirementKeys(issues.stream().map(Issue::getKey).collect(Collectors.toList())), renderedDescriptions);
			outcome = state.isHadFailureOnFieldImport() ? SynchronisationStatus.PARTIAL_SUCCESS : SynchronisationStatus.SUCCESS;
		} catch (BugTrackerRemoteException | BugTrackerNoCredentialsException e) {
			LOGGER.warn("the synchronisation {} could not read Jira : {}", syncId, e.getMessage());
			outcome = SynchronisationStatus.FAILURE;
		}
		Date now = new Date();
		// The previous status moves into the last status before it is overwritten. Example:
		// SUCCESS followed by a failed run gives last SUCCESS and current FAILURE.
		remoteSynchronisation.setLastSynchronisationStatus(remoteSynchronisation.getSynchronisationStatus());
		remoteSynchronisation.setSynchronisationStatus(outcome);
		remoteSynchronisation.setLastSyncDate(now);
		// FAILURE and PARTIAL_SUCCESS update only the last sync date.
		if (outcome == SynchronisationStatus.SUCCESS) {
			remoteSynchronisation.setLastSuccessfulSyncDate(now);
		}
	}

	private RemoteSynchronisation find(String syncId) {
		// Long.valueOf throws NumberFormatException for an id that is not numeric; an unknown id
		// raises EntityNotFoundException.
		return Optional.ofNullable(entityManager.find(RemoteSynchronisation.class, Long.valueOf(syncId)))
			.orElseThrow(EntityNotFoundException::new);
	}
}
