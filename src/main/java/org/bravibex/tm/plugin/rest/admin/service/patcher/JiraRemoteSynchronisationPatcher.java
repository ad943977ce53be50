/*
 * Copies the body onto the model with Spring's BeanUtils. Each readable property of the body goes
 * to a writable model property that has the same name and a compatible type.
 */
package org.bravibex.tm.plugin.rest.admin.service.patcher;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModel;
import org.bravibex.tm.plugin.rest.admin.jackson.model.JiraRemoteSynchronisationModelDto;

/**
 * Copies a request body onto a synchronisation model: every property of the body that the model has.
 */
@Component
public class JiraRemoteSynchronisationPatcher {

	public void patch(JiraRemoteSynchronisationModel model, JiraRemoteSynchronisationModelDto body) {
		// Null values in the body are copied too and replace the model's value.
		BeanUtils.copyProperties(body, model);
	}
}
