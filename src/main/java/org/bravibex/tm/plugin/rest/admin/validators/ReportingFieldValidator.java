/*
 * Rejects a patch whose squash field is not among the names that getAllReportingFieldsByProject
 * lists, and throws at once. A known name passes, and the body is not checked.
 */
package org.bravibex.tm.plugin.rest.admin.validators;

import javax.inject.Inject;

import org.springframework.stereotype.Component;
import org.springframework.validation.BindException;
import org.bravibex.tm.plugin.rest.admin.jackson.model.ReportingFieldDto;
import org.bravibex.tm.plugin.rest.admin.service.RestReportingFieldService;

/**
 * Only the reporting fields of the configuration can be patched.
 */
@Component
public class ReportingFieldValidator {

	@Inject
	private RestReportingFieldService reportingFieldService;

	public void validatePatchReportingField(Long projectId, String squashField, ReportingFieldDto reportingFieldDto) throws BindException {
		// The comparison is exact: StatusField does not match statusField. The project's
		// Configuration is loaded only to get these names.
		if (reportingFieldService.getAllReportingFieldsByProject(projectId).stream()
			.noneMatch(field -> field.getSquashField().equals(squashField))) {
			BindException errors = new BindException(reportingFieldDto, "reporting-field");
			errors.rejectValue("squashField", "unknown", "'" + squashField + "' is no reporting field");
			throw errors;
		}
	}
}
