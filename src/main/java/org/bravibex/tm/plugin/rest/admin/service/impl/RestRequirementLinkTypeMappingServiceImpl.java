/*
 * Pairs the host's requirement link types, read through JPA, with the FieldLink entries of the
 * project's Configuration, matched by link type id. Reads build one DTO per type, with a null Jira
 * field when no link exists. The update creates the link on first use, sets its Jira field and
 * stores the whole Configuration back.
 */
package org.bravibex.tm.plugin.rest.admin.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.domain.requirement.RequirementVersionLinkType;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.domain.FieldLink;
import org.bravibex.tm.plugin.jirasync.repository.PluginRequirementDao;
import org.bravibex.tm.plugin.rest.admin.jackson.model.RequirementLinkTypeMappingDto;
import org.bravibex.tm.plugin.rest.admin.service.RestRequirementLinkTypeMappingService;

/**
 * Each requirement link type of the host, known by the codes of its roles ("PARENT-CHILD"), with the Jira link that
 * the project's Configuration maps to it.
 */
@Service
@Transactional
public class RestRequirementLinkTypeMappingServiceImpl implements RestRequirementLinkTypeMappingService {

	@Inject
	private PluginRequirementDao dao;

	@PersistenceContext
	private EntityManager entityManager;

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public RequirementLinkTypeMappingDto getRequirementLinkTypeMappingByIdForProject(Long projectId, Long id) {
		return toDto(entityManager.find(RequirementVersionLinkType.class, id), dao.getConfigurationForProject(projectId));
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public List<RequirementLinkTypeMappingDto> getAllRequirementLinkTypeMappingsForProject(Long projectId) {
		Configuration configuration = dao.getConfigurationForProject(projectId);
		// Ordered by id so the listing is stable between calls; the Configuration is loaded once
		// and shared by every DTO.
		return entityManager.createQuery("select t from RequirementVersionLinkType t order by t.id", RequirementVersionLinkType.class)
			.getResultList().stream().map(type -> toDto(type, configuration)).collect(Collectors.toList());
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public RequirementLinkTypeMappingDto updateRequirementLinkTypeMapping(Long projectId, Long id,
			RequirementLinkTypeMappingDto requirementLinkTypeMappingDto) {
		RequirementVersionLinkType type = entityManager.find(RequirementVersionLinkType.class, id);
		Configuration configuration = dao.getConfigurationForProject(projectId);
		FieldLink link = configuration.getFieldLinkByRequirementLinkTypeId(id);
		// The existing link is reused, so a type keeps at most one link through this path. A new
		// link is added with the type's code and id before its Jira field is set.
		if (link == null) {
			link = FieldLink.byId(code(type), id);
			configuration.getFieldLinks().add(link);
		}
		// The request value is copied as it is, null included.
		link.setJiraField(requirementLinkTypeMappingDto.getJiraField());
		dao.storeConfigurationForProject(projectId, configuration);
		// toDto looks the link up again by id and finds the one just set.
		return toDto(type, configuration);
	}

	private static RequirementLinkTypeMappingDto toDto(RequirementVersionLinkType type, Configuration configuration) {
		FieldLink link = configuration.getFieldLinkByRequirementLinkTypeId(type.getId());
		// With no link, the Jira field is null.
		return new RequirementLinkTypeMappingDto(type.getId(), code(type), link == null ? null : link.getJiraField());
	}

	private static String code(RequirementVersionLinkType type) {
		// Role codes PARENT and CHILD give PARENT-CHILD.
		return type.getRole1Code() + "-" + type.getRole2Code();
	}
}
