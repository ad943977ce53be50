/*
 * Defines read and update operations on a project's reporting fields, each keyed by the project id
 * and a field name.
 */
package org.bravibex.tm.plugin.rest.admin.service;

import java.util.List;

import org.bravibex.tm.plugin.rest.admin.jackson.model.ReportingFieldDto;

public interface RestReportingFieldService {
	ReportingFieldDto getReportingFieldBySquashFieldForProject(Long projectId, String squashField);

	List<ReportingFieldDto> getAllReportingFieldsByProject(Long projectId);

	/**
	 * The `squashField` argument identifies which reporting field to replace with the values in
	 * the DTO.
	 */
	ReportingFieldDto updateReportingField(Long projectId, String squashField, ReportingFieldDto reportingFieldDto);
}
