/*
 * Updates and creates field mappings in a project's configuration, behind a role check. An update
 * loads the whole configuration, changes one mapping inside it and stores the whole configuration
 * back. A create is passed straight to `ConfigurationService`. Each method runs in one transaction
 * because the class is `@Transactional`.
 */
package org.bravibex.tm.plugin.rest.admin.service.impl;

import javax.inject.Inject;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.domain.FieldMapping;
import org.bravibex.tm.plugin.jirasync.repository.PluginRequirementDao;
import org.bravibex.tm.plugin.jirasync.service.ConfigurationService;
import org.bravibex.tm.plugin.rest.admin.jackson.model.FieldMappingDto;
import org.bravibex.tm.plugin.rest.admin.service.RestFieldMappingService;

@Service
@Transactional
public class RestFieldMappingServiceImpl implements RestFieldMappingService {

	@Inject
	private PluginRequirementDao dao;
	@Inject
	private ConfigurationService configurationService;

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public FieldMapping updateFieldMapping(Long projectId, String fieldMappingId, FieldMappingDto fieldMappingDto) {
		Configuration configuration = dao.getConfigurationForProject(projectId);
		// The mapping object belongs to `configuration`, so changing it in place changes what is
		// stored back below.
		FieldMapping fieldMapping = configuration.getFieldMapping(fieldMappingId);
		// A locked mapping aborts the update before any field changes. The RuntimeException also
		// rolls back the surrounding transaction.
		if (fieldMapping.isLocked()) {
			throw new RuntimeException("Attempted to modify a locked field mapping '" + fieldMappingId + "'.");
		}
		// Both names are copied as given, so a request that omits a key passes null into the
		// mapping.
		fieldMapping.setJiraField(fieldMappingDto.getJiraField());
		fieldMapping.setSquashField(fieldMappingDto.getSquashField());
		// Required because the changes live only in the loaded configuration object until it is
		// stored again for the project.
		dao.storeConfigurationForProject(projectId, configuration);
		return fieldMapping;
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public void createFieldMapping(Long projectId, FieldMapping fieldMapping) {
		configurationService.addFieldMapping(projectId, fieldMapping);
	}
}
