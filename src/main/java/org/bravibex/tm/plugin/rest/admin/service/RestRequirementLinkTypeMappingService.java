/*
 * Defines read and update operations on a project's requirement link type mappings, keyed by
 * project id and mapping id.
 */
package org.bravibex.tm.plugin.rest.admin.service;

import java.util.List;

import org.bravibex.tm.plugin.rest.admin.jackson.model.RequirementLinkTypeMappingDto;

public interface RestRequirementLinkTypeMappingService {
	RequirementLinkTypeMappingDto getRequirementLinkTypeMappingByIdForProject(Long projectId, Long id);

	List<RequirementLinkTypeMappingDto> getAllRequirementLinkTypeMappingsForProject(Long projectId);

	/**
	 * The `id` argument selects the mapping to update; the DTO supplies its new field values.
	 */
	RequirementLinkTypeMappingDto updateRequirementLinkTypeMapping(Long projectId, Long id, RequirementLinkTypeMappingDto requirementLinkTypeMappingDto);
}
