package org.bravibex.tm.service.internal.repository;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.query.Param;
import org.bravibex.tm.domain.requirement.RequirementSyncExtender;

/** Stand-in of the host's repository of requirement synchronisation links. */
public interface RequirementSyncExtenderDao extends Repository<RequirementSyncExtender, Long> {

	@Query("select e from RequirementSyncExtender e where e.remoteReqId = :key and e.remoteSynchronisation.id = :syncId")
	RequirementSyncExtender retrieveByRemoteKeyAndSyncId(@Param("key") String remoteKey, @Param("syncId") Long remoteSynchronisationId);
}
