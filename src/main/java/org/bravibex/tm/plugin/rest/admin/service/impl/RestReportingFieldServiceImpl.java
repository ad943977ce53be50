/*
 * Reads and writes the reporting fields through a Spring BeanWrapper on the project's
 * Configuration, so a squash field is simply a property name such as statusField. The listing
 * walks REPORTING_FIELDS, while the single read and the update accept any name they are given. A
 * name that Configuration lacks makes the BeanWrapper throw, and ReportingFieldValidator checks
 * the name against the listing before an update.
 */
package org.bravibex.tm.plugin.rest.admin.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.repository.PluginRequirementDao;
import org.bravibex.tm.plugin.rest.admin.jackson.model.ReportingFieldDto;
import org.bravibex.tm.plugin.rest.admin.service.RestReportingFieldService;

/**
 * The reporting fields are the properties of the project's Configuration that name Jira fields: the status field
 * and the progress and ratio fields of redaction, verification and validation. Each one's squash field is the name
 * of its property.
 */
@Service
@Transactional
public class RestReportingFieldServiceImpl implements RestReportingFieldService {

	/**
	 * The order here is the order of getAllReportingFieldsByProject. Each name must be a String
	 * property of Configuration, or the cast in the readers fails.
	 */
	private static final List<String> REPORTING_FIELDS = List.of("statusField", "redactionProgressField", "redactionRatioField",
			"verificationProgressField", "verificationRatioField", "validationProgressField", "validationRatioField");

	@Inject
	private PluginRequirementDao dao;

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public ReportingFieldDto getReportingFieldBySquashFieldForProject(Long projectId, String squashField) {
		BeanWrapper configuration = new BeanWrapperImpl(dao.getConfigurationForProject(projectId));
		// An unset property gives a DTO whose Jira field is null.
		return new ReportingFieldDto(squashField, (String) configuration.getPropertyValue(squashField));
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public List<ReportingFieldDto> getAllReportingFieldsByProject(Long projectId) {
		BeanWrapper configuration = new BeanWrapperImpl(dao.getConfigurationForProject(projectId));
		return REPORTING_FIELDS.stream().map(field -> new ReportingFieldDto(field, (String) configuration.getPropertyValue(field)))
			.collect(Collectors.toList());
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN') or hasRole('ROLE_TM_PROJECT_MANAGER')")
	public ReportingFieldDto updateReportingField(Long projectId, String squashField, ReportingFieldDto reportingFieldDto) {
		Configuration configuration = dao.getConfigurationForProject(projectId);
		// The new value is set on the loaded Configuration and the whole object is stored back.
		// The response echoes the request's value instead of reading it again.
		new BeanWrapperImpl(configuration).setPropertyValue(squashField, reportingFieldDto.getJiraField());
		dao.storeConfigurationForProject(projectId, configuration);
		return new ReportingFieldDto(squashField, reportingFieldDto.getJiraField());
	}
}
