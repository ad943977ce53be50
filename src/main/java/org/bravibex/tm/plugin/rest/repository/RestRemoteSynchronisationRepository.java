/*
 * Spring Data derives the query from the method name: Project_Id follows the project association
 * to its id and returns one page of that project's synchronisations. Repository exposes only the
 * methods declared here.
 */
package org.bravibex.tm.plugin.rest.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.Repository;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;

public interface RestRemoteSynchronisationRepository extends Repository<RemoteSynchronisation, Long> {

	Page<RemoteSynchronisation> findAllByProject_Id(Long projectId, Pageable pageable);
}
