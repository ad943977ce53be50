/*
 * Exposes REST endpoints for a project's Jira remote synchronisations: paged listing, lookup by
 * id, creation, partial update, a manual full synchronisation, deletion and enabling or disabling.
 * Each endpoint delegates the work to RestRemoteSynchronisationService and wraps the returned
 * model with RestRemoteSynchronisationResourceAssembler, which adds a self link to the
 * lookup-by-id endpoint. Only creation passes through RemoteSynchronisationValidator. Some service
 * exceptions are caught here and turned into 404 responses, either with a JsonExceptionJiraSync
 * body or with an empty one.
 */
package org.bravibex.tm.plugin.rest.admin.controller;

import javax.inject.Inject;
import javax.persistence.EntityNotFoundException;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PagedResourcesAssembler;
import org.springframework.hateoas.EntityModel;
import org.springframework.hateoas.PagedModel;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModel;
import org.bravibex.tm.plugin.rest.admin.exception.JsonExceptionJiraSync;
import org.bravibex.tm.plugin.rest.admin.jackson.model.JiraRemoteSynchronisationModelDto;
import org.bravibex.tm.plugin.rest.admin.service.RestRemoteSynchronisationService;
import org.bravibex.tm.plugin.rest.admin.validators.RemoteSynchronisationValidator;
import org.bravibex.tm.plugin.rest.core.hateoas.SingleRelPagedResources;
import org.bravibex.tm.plugin.rest.core.web.RestApiController;
import org.bravibex.tm.plugin.rest.core.web.UseDefaultRestApiConfiguration;

@RestApiController
@UseDefaultRestApiConfiguration
@ConditionalOnClass(name = "org.bravibex.tm.plugin.rest.admin.SquashAdminApiConditionalInterface")
public class RestRemoteSynchronisationController {

	/**
	 * Name handed to SingleRelPagedResources along with the paged model built by the listing
	 * endpoint.
	 */
	private static final String SYNCHRONISATIONS = "synchronisations";

	@Inject
	private RemoteSynchronisationValidator synchronisationValidator;

	@Inject
	private RestRemoteSynchronisationService remoteSynchronisationService;

	@Inject
	private RestRemoteSynchronisationResourceAssembler resourceAssembler;

	@Inject
	private PagedResourcesAssembler<JiraRemoteSynchronisationModel> pagedResourcesAssembler;

	/**
	 * Spring Data resolves the Pageable from the request's paging and sorting parameters;
	 * pagedResourcesAssembler converts each element with resourceAssembler and builds page
	 * metadata and links from the Page, and the result is wrapped with the SYNCHRONISATIONS name.
	 */
	@GetMapping(value = "/projects/{id}/synchronisations")
	public ResponseEntity<PagedModel<EntityModel<JiraRemoteSynchronisationModel>>> getAllSynchronisationByProjectId(
		@PathVariable("id") Long projectId, Pageable pageable) {
		Page<JiraRemoteSynchronisationModel> synchronisationPage = remoteSynchronisationService
			.findAllSynchronisationByProjectId(projectId, pageable);
		return ResponseEntity.ok(new SingleRelPagedResources(pagedResourcesAssembler
			.toModel(synchronisationPage, resourceAssembler), SYNCHRONISATIONS));
	}

	/**
	 * The response type is raw because the success branch carries an EntityModel and the not-found
	 * branch a JsonExceptionJiraSync.
	 */
	@GetMapping(value = "/synchronisations/{id}")
	public ResponseEntity getSynchronisationById(@PathVariable("id") Long synchronisationId) {
		try {
			JiraRemoteSynchronisationModel synchro = remoteSynchronisationService
				.getSynchronisationById(synchronisationId);
			EntityModel<JiraRemoteSynchronisationModel> res = resourceAssembler
				.toModel(synchro);
			return ResponseEntity.ok(res);
		}
		catch (EntityNotFoundException e) {
			// An EntityNotFoundException from the service becomes a 404 whose body names the
			// exception and the requested id, e.g. id 7 gives "No entity JiraRemoteSynchronisation
			// found with id :7".
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new JsonExceptionJiraSync("EntityNotFoundException",
				"No entity JiraRemoteSynchronisation found with id :" + synchronisationId));
		}
	}

	@PostMapping(value = "/projects/{id}/synchronisations")
	public ResponseEntity<EntityModel<JiraRemoteSynchronisationModel>> createSynchronisationOnProject(
		@PathVariable("id") Long projectId, @RequestBody JiraRemoteSynchronisationModelDto jiraRemoteSync)
		throws BindException {
		// Validation sees the DTO before coerceSelectTypeValue changes it and before the service
		// is called, so if the validator throws nothing is created.
		synchronisationValidator.validatePostRemoteSynchronisation(jiraRemoteSync, projectId);
		jiraRemoteSync.coerceSelectTypeValue();

		JiraRemoteSynchronisationModel result = remoteSynchronisationService
			.addJiraRemoteSynchronisation(projectId, jiraRemoteSync);
		EntityModel<JiraRemoteSynchronisationModel> res = resourceAssembler.toModel(result);
		return ResponseEntity.status(HttpStatus.CREATED).body(res);
	}

	/**
	 * No validator is applied on this path; the DTO goes straight to the service.
	 */
	@PatchMapping(value = "/synchronisations/{id}")
	public ResponseEntity<EntityModel<JiraRemoteSynchronisationModel>> updateSynchronisation(
		@PathVariable("id") Long jiraSynchroId, @RequestBody JiraRemoteSynchronisationModelDto synchronisationDto) {
		JiraRemoteSynchronisationModel synchro;
		try {
			synchro = remoteSynchronisationService.updateSynchronisation(jiraSynchroId, synchronisationDto);
		}
		catch (EntityNotFoundException e) {
			// Unlike getSynchronisationById, a missing synchronisation here yields 404 with an
			// empty body.
			return ResponseEntity.notFound().build();
		}
		EntityModel<JiraRemoteSynchronisationModel> res = resourceAssembler.toModel(synchro);
		return ResponseEntity.ok(res);
	}

	/**
	 * A GET request triggers the full synchronisation through commandFullSynchronisation and
	 * returns the model that call yields; the raw response type allows the error body below.
	 */
	@GetMapping(value = "/synchronisations/{id}/synchronize")
	public ResponseEntity launchSynchronisationOnProject(@PathVariable("id") Long jiraSynchroId) {
		try {
			JiraRemoteSynchronisationModel synchro = remoteSynchronisationService
				.commandFullSynchronisation(jiraSynchroId);
			EntityModel<JiraRemoteSynchronisationModel> res = resourceAssembler.toModel(synchro);
			return ResponseEntity.ok(res);
		}
		catch (UnsupportedOperationException e) {
			// An UnsupportedOperationException from the service is reported as 404 with a message
			// saying the synchronisation is deactivated.
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new JsonExceptionJiraSync(
				"UnsupportedOperationException",
				String.format("Unable to force the synchronization %s because it's deactivated", jiraSynchroId)));
		}
	}

	@DeleteMapping(value = "/synchronisations/{id}")
	public ResponseEntity<String> deleteSynchronisationOnProject(@PathVariable("id") Long jiraSynchroId) {

		// Returns 204 No Content once the service returns; exceptions from the service are not
		// caught here.
		remoteSynchronisationService.deleteSynchronisation(jiraSynchroId);

		return ResponseEntity.noContent().build();
	}

	/**
	 * The enabled query parameter is required by Spring's default, so a request without it is
	 * rejected before this method runs; its text and the String id go to changeSync unchanged.
	 */
	@PatchMapping(value = "/synchronisations/{id}/activate")
	public ResponseEntity<EntityModel<JiraRemoteSynchronisationModel>> deactivateSynchronisationNameOnProject(
		@PathVariable("id") String syncId,
		@RequestParam(value = "enabled") String synchronisationEnable) {

		JiraRemoteSynchronisationModel synchro = remoteSynchronisationService.changeSync(syncId, synchronisationEnable);
		EntityModel<JiraRemoteSynchronisationModel> res = resourceAssembler.toModel(synchro);

		return ResponseEntity.ok(res);
	}

}
