/*
 * Rejects a patch that names a requirement link type id JPA cannot find; the Jira field in the
 * body is not examined.
 */
package org.bravibex.tm.plugin.rest.admin.validators;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Component;
import org.springframework.validation.BindException;
import org.bravibex.tm.domain.requirement.RequirementVersionLinkType;
import org.bravibex.tm.plugin.rest.admin.jackson.model.RequirementLinkTypeMappingDto;

/**
 * Only a requirement link type of the host can be mapped.
 */
@Component
public class RequirementLinkTypeMappingValidator {

	@PersistenceContext
	private EntityManager entityManager;

	public void validatePatchRequirementLinkTypeMapping(Long projectId, Long requirementLinkTypeId,
			RequirementLinkTypeMappingDto requirementLinkTypeMappingDto) throws BindException {
		// Throws at once with this single rejection; a null id would make find throw
		// IllegalArgumentException before this test.
		if (entityManager.find(RequirementVersionLinkType.class, requirementLinkTypeId) == null) {
			BindException errors = new BindException(requirementLinkTypeMappingDto, "requirement-link-type-mapping");
			errors.rejectValue("id", "unknown", "there is no requirement link type " + requirementLinkTypeId);
			throw errors;
		}
	}
}
