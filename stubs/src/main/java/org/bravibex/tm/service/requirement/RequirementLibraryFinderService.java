package org.bravibex.tm.service.requirement;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** Stand-in of the host's finder of requirement library nodes. */
@Service
@Transactional(readOnly = true)
public class RequirementLibraryFinderService {

	@PersistenceContext
	private EntityManager entityManager;

	/** The requirement synchronised with this remote issue by this synchronisation, or null. */
	public Long findNodeIdByRemoteKeyAndSynchronisationId(String remoteKey, Long remoteSynchronisationId) {
		return entityManager.createQuery("select e.requirement.id from RequirementSyncExtender e "
				+ "where e.remoteReqId = :key and e.remoteSynchronisation.id = :syncId", Long.class)
			.setParameter("key", remoteKey).setParameter("syncId", remoteSynchronisationId)
			.getResultStream().findFirst().orElse(null);
	}
}
