/*
 * Defines the operations that change a project's field mappings: updating an existing one from a
 * DTO, or adding a domain mapping.
 */
package org.bravibex.tm.plugin.rest.admin.service;

import org.bravibex.tm.plugin.jirasync.domain.FieldMapping;
import org.bravibex.tm.plugin.rest.admin.jackson.model.FieldMappingDto;

public interface RestFieldMappingService {
	/**
	 * The mapping is looked up by a String id inside the project's configuration, and the updated
	 * domain object is returned.
	 */
	FieldMapping updateFieldMapping(Long projectId, String fieldMappingId, FieldMappingDto fieldMappingDto);

	void createFieldMapping(Long projectId, FieldMapping fieldMapping);
}
