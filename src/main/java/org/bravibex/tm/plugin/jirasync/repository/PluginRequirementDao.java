/*
 * Runs the plug-in's database work inside Spring transactions. Each project's Configuration is
 * stored as one JSON text in JIRASYNC_CONFIGURATION, written and read with Jackson. The JPQL
 * queries look up RequirementSyncExtender rows, which link a Jira issue key and a synchronisation
 * to a requirement. They answer which issue keys are already imported, which milestones their
 * current versions carry, and whether a key is linked to a high-level requirement. The remaining
 * methods pass persist, flush and a bulk delete of creation events straight to the EntityManager.
 */
package org.bravibex.tm.plugin.jirasync.repository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.domain.requirement.RequirementSyncExtender;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.domain.RequirementReference;
import org.bravibex.tm.service.requirement.RequirementLibraryNavigationService;

/**
 * The plug-in's storage: the configuration of each project, kept as JSON in the plug-in's own table
 * (db/jirasync-schema.sql), and what the importer asks of the host's requirements and events.
 */
@Repository
@Transactional
public class PluginRequirementDao {

	/**
	 * Unknown properties are ignored, so stored JSON that carries extra keys can still be read
	 * into Configuration.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	@PersistenceContext
	private EntityManager entityManager;

	@Inject
	private RequirementLibraryNavigationService navigationService;

	/** The configuration last stored for the project, or a new one with the built-in mappings. */
	public Configuration getConfigurationForProject(Long projectId) {
		List<?> stored = entityManager.createNativeQuery("select CONFIGURATION from JIRASYNC_CONFIGURATION where PROJECT_ID = ?1")
			.setParameter(1, projectId).getResultList();
		try {
			// Only the first row is read; no row gives a new Configuration.
			return stored.isEmpty() ? new Configuration() : JSON.readValue((String) stored.get(0), Configuration.class);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException("the stored configuration of the project " + projectId + " is not readable", e);
		}
	}

	public void storeConfigurationForProject(Long projectId, Configuration configuration) {
		String json;
		try {
			json = JSON.writeValueAsString(configuration);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException("the configuration of the project " + projectId + " cannot be written", e);
		}
		// Deleting before inserting keeps at most one row per project. Both statements run in the
		// same transaction, so a failed insert does not leave the project without its earlier row.
		entityManager.createNativeQuery("delete from JIRASYNC_CONFIGURATION where PROJECT_ID = ?1").setParameter(1, projectId).executeUpdate();
		entityManager.createNativeQuery("insert into JIRASYNC_CONFIGURATION (PROJECT_ID, CONFIGURATION) values (?1, ?2)")
			.setParameter(1, projectId).setParameter(2, json).executeUpdate();
	}

	/** The requirements that the synchronisation already holds for these issue keys, by key. */
	public Map<String, RequirementReference> findKnownRequirements(Set<String> keys, RemoteSynchronisation remoteSynchronisation) {
		Map<String, RequirementReference> known = new HashMap<>();
		// Each matching extender costs one path lookup from the navigation service. If the same
		// issue key appears twice, the later row overwrites the earlier.
		entityManager.createQuery("select e from RequirementSyncExtender e where e.remoteSynchronisation = :sync and e.remoteReqId in :keys",
				RequirementSyncExtender.class)
			.setParameter("sync", remoteSynchronisation).setParameter("keys", keys).getResultList()
			.forEach(extender -> known.put(extender.getRemoteReqId(),
					new RequirementReference(navigationService.getPathAsString(extender.getRequirement().getId()))));
		return known;
	}

	/** For the requirements of the project synchronised with these issue keys: the milestone ids of each current version id. */
	public Map<Long, Set<Long>> versionAndMilestoneIdsByRemoteKeys(Set<String> keys, Long projectId) {
		Map<Long, Set<Long>> milestoneIds = new HashMap<>();
		// The left join keeps versions that have no milestone, so they get an empty set. Example:
		// version 7 with milestones 3 and 4 yields rows (7,3) and (7,4), which become {7: [3, 4]}.
		// The rows are filtered by project, not by synchronisation.
		entityManager.createQuery("select v.id, m.id from RequirementSyncExtender e join e.requirement r join r.currentVersion v "
				+ "left join v.milestones m where e.remoteReqId in :keys and r.project.id = :projectId", Object[].class)
			.setParameter("keys", keys).setParameter("projectId", projectId).getResultList()
			.forEach(row -> {
				Set<Long> ids = milestoneIds.computeIfAbsent((Long) row[0], versionId -> new HashSet<>());
				if (row[1] != null) {
					ids.add((Long) row[1]);
				}
			});
		return milestoneIds;
	}

	public boolean isHighLevelRequirement(String remoteKey, long remoteSynchronisationId) {
		// true as soon as one extender of this key in this synchronisation points to a high-level
		// requirement.
		return !entityManager.createQuery("select e.id from RequirementSyncExtender e where e.remoteReqId = :key "
				+ "and e.remoteSynchronisation.id = :syncId and e.requirement.highLevel = true")
			.setParameter("key", remoteKey).setParameter("syncId", remoteSynchronisationId).getResultList().isEmpty();
	}

	public void persist(Object entity) {
		entityManager.persist(entity);
	}

	public void flush() {
		entityManager.flush();
	}

	/** Removes the plain creation events of these versions, so that only the synchronisation's own are left. */
	public void removeAllCreationEvent(Set<Long> versionIds) {
		// A bulk JPQL delete bypasses the persistence context, so RequirementCreation entities
		// that are already loaded stay in memory unchanged.
		entityManager.createQuery("delete from RequirementCreation e where e.version.id in :ids").setParameter("ids", versionIds)
			.executeUpdate();
	}
}
