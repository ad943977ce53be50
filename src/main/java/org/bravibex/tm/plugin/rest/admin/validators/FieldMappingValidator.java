/*
 * Checks a field mapping body against the project's Configuration before the mapping is created or
 * replaced. Both entry points gather every rejection in one BindException and throw it only at the
 * end, so a caller sees all errors at once. The patch path first checks that the mapping exists,
 * and skips the field checks when it does not.
 */
package org.bravibex.tm.plugin.rest.admin.validators;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindException;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.service.ConfigurationService;
import org.bravibex.tm.plugin.rest.admin.jackson.model.FieldMappingDto;

/**
 * A field mapping maps a requirement field that no other mapping of the project maps, to a Jira field.
 */
@Component
public class FieldMappingValidator {

	@Inject
	private ConfigurationService configurationService;

	public void validatePostFieldMapping(FieldMappingDto fieldMappingDto, Long projectId) throws BindException {
		BindException errors = new BindException(fieldMappingDto, "field-mapping");
		validateFields(fieldMappingDto, null, configurationService.getConfigurationForProject(projectId), errors);
		if (errors.hasErrors()) {
			throw errors;
		}
	}

	public void validatePatchFieldMapping(String fieldMappingId, FieldMappingDto fieldMappingDto, Long projectId) throws BindException {
		BindException errors = new BindException(fieldMappingDto, "field-mapping");
		Configuration configuration = configurationService.getConfigurationForProject(projectId);
		if (configuration.hasFieldMapping(fieldMappingId)) {
			validateFields(fieldMappingDto, fieldMappingId, configuration, errors);
		} else {
			errors.rejectValue("id", "unknown", "the project has no field mapping '" + fieldMappingId + "'");
		}
		if (errors.hasErrors()) {
			throw errors;
		}
	}

	/** mappingId: the mapping that the body replaces, null for a new one */
	private void validateFields(FieldMappingDto fieldMappingDto, String mappingId, Configuration configuration, BindException errors) {
		// The value is trimmed first, so blanks count as missing and padding cannot get past the
		// duplicate check. A patch of mapping criticality that keeps squash_field criticality
		// passes because it equals mappingId. For a post, mappingId is null, so any existing
		// mapping of that name is rejected.
		String squashField = StringUtils.trim(fieldMappingDto.getSquashField());
		if (StringUtils.isEmpty(squashField)) {
			errors.rejectValue("squashField", "required", "squash_field is required");
		} else if (!squashField.equals(mappingId) && configuration.hasFieldMapping(squashField)) {
			errors.rejectValue("squashField", "duplicate", "squash_field '" + squashField + "' is already mapped");
		}
		// Only presence is checked, not whether the server knows the field.
		if (StringUtils.isBlank(fieldMappingDto.getJiraField())) {
			errors.rejectValue("jiraField", "required", "jira_field is required");
		}
	}
}
