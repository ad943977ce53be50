/*
 * Serves read and partial-update endpoints for requirement link type mappings within a project,
 * and returns them as HATEOAS resources. Each handler hands the data work to the injected service.
 * It then wraps the returned DTOs with toRequirementLinkTypeMappingResource, which adds a self
 * link to the single-item GET for the same project. The list handler reuses that per-item wrapper
 * and adds one-page metadata and its own self link. The PATCH handler calls the validator before
 * the service, so rejected input never reaches the update.
 */
package org.bravibex.tm.plugin.rest.admin.controller;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.hateoas.EntityModel;
import org.springframework.hateoas.PagedModel;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.bravibex.tm.plugin.rest.admin.jackson.model.RequirementLinkTypeMappingDto;
import org.bravibex.tm.plugin.rest.admin.service.RestRequirementLinkTypeMappingService;
import org.bravibex.tm.plugin.rest.admin.validators.RequirementLinkTypeMappingValidator;
import org.bravibex.tm.plugin.rest.core.web.BasePathAwareLinkBuildingService;
import org.bravibex.tm.plugin.rest.core.web.RestApiController;
import org.bravibex.tm.plugin.rest.core.web.UseDefaultRestApiConfiguration;

/**
 * This controller is intended to perform REST operations relative to RequirementLinkTypeMapping.
 *
 */
@RestApiController
@UseDefaultRestApiConfiguration
@ConditionalOnClass(name = "org.bravibex.tm.plugin.rest.admin.SquashAdminApiConditionalInterface")
public class RestRequirementLinkTypeMappingController {

	/**
	 * Prefixes the links that WebMvcLinkBuilder produces with the API base path.
	 */
	@Inject
	private BasePathAwareLinkBuildingService linkService;

	/**
	 * Performs every lookup and update; the controller only adds links around its results.
	 */
	@Inject
	private RestRequirementLinkTypeMappingService restRequirementLinkTypeMappingService;

	/**
	 * Checks PATCH input before any change is attempted.
	 */
	@Inject
	private RequirementLinkTypeMappingValidator requirementLinkTypeMappingValidator;

	/**
	 * The second path variable is passed to the service as the mapping id, together with the
	 * project id.
	 */
	@GetMapping("/projects/{projectId}/requirement-link-type-mappings/{id}")
	public ResponseEntity<EntityModel<RequirementLinkTypeMappingDto>> getRequirementLinkTypeMappingByIdForProject(
		@PathVariable("projectId") Long projectId,
		@PathVariable("id") Long requirementLinkTypeId) {

		RequirementLinkTypeMappingDto requirementLinkTypeMappingDto = restRequirementLinkTypeMappingService
			.getRequirementLinkTypeMappingByIdForProject(projectId, requirementLinkTypeId);

		// The wrapped resource carries a self link that points back at this same endpoint.
		EntityModel<RequirementLinkTypeMappingDto> resource = toRequirementLinkTypeMappingResource(projectId,
			requirementLinkTypeMappingDto);
		return ResponseEntity.ok(resource);
	}

	/**
	 * Shared by all three handlers, so every returned mapping carries the same kind of self link.
	 */
	private EntityModel<RequirementLinkTypeMappingDto> toRequirementLinkTypeMappingResource(Long projectId,
		RequirementLinkTypeMappingDto entity) {

		EntityModel<RequirementLinkTypeMappingDto> resource = EntityModel.of(entity);
		// methodOn records a proxy call to the GET handler, so the link URL follows that method's
		// mapping and uses the project id and the DTO's own id; fromBasePath then adds the API
		// base path.
		LinkBuilder linkBuilder = linkService.fromBasePath(WebMvcLinkBuilder.linkTo(WebMvcLinkBuilder.methodOn(RestRequirementLinkTypeMappingController.class)
			.getRequirementLinkTypeMappingByIdForProject(projectId, entity.getId())));

		resource.add(linkBuilder.withSelfRel());
		return resource;
	}

	@GetMapping("/projects/{id}/requirement-link-type-mappings")
	public ResponseEntity<PagedModel<EntityModel<RequirementLinkTypeMappingDto>>> getAllRequirementLinkTypeMappingsForProject(
		@PathVariable("id") Long projectId) {

		List<RequirementLinkTypeMappingDto> requirementLinkTypeMappingDtoList = restRequirementLinkTypeMappingService
			.getAllRequirementLinkTypeMappingsForProject(projectId);

		PagedModel<EntityModel<RequirementLinkTypeMappingDto>> resources = toRequirementLinkTypeMappingPagedResources(
			requirementLinkTypeMappingDtoList, projectId);
		return ResponseEntity.ok(resources);
	}

	private PagedModel<EntityModel<RequirementLinkTypeMappingDto>> toRequirementLinkTypeMappingPagedResources(
		List<RequirementLinkTypeMappingDto> content, Long projectId) {

		// Each DTO is wrapped by the single-item helper, so every element gets its own self link,
		// and the list order is kept.
		Collection<EntityModel<RequirementLinkTypeMappingDto>> resourceCollection = content.stream().map(
			requirementLinkTypeMappingDto -> this.toRequirementLinkTypeMappingResource(projectId, requirementLinkTypeMappingDto))
			.collect(Collectors.toList());

		// The whole list is reported as one page, with size and total both set to the item count
		// and page number 0. For example, 3 mappings give size 3, page 0, total 3, and an empty
		// list gives size 0 and total 0.
		PagedModel.PageMetadata metadata = new PagedModel.PageMetadata(resourceCollection.size(), 0L,
			resourceCollection.size());

		// The collection's self link is built the same way as the item links, but it targets the
		// list handler.
		LinkBuilder linkBuilder = linkService.fromBasePath(WebMvcLinkBuilder.linkTo(WebMvcLinkBuilder.methodOn(RestRequirementLinkTypeMappingController.class)
			.getAllRequirementLinkTypeMappingsForProject(projectId)));
		return PagedModel.of(resourceCollection, metadata, linkBuilder.withSelfRel());
	}

	@PatchMapping("/projects/{projectId}/requirement-link-type-mappings/{id}")
	public ResponseEntity<EntityModel<RequirementLinkTypeMappingDto>> updateRequirementLinkTypeMapping(
		@PathVariable("projectId") Long projectId,
		@PathVariable("id") Long requirementLinkTypeId,
		@RequestBody RequirementLinkTypeMappingDto requirementLinkTypeMappingDto) throws BindException {

		// A BindException thrown here leaves the handler, and the service update below is skipped.
		requirementLinkTypeMappingValidator.validatePatchRequirementLinkTypeMapping(projectId, requirementLinkTypeId,
			requirementLinkTypeMappingDto);

		RequirementLinkTypeMappingDto updatedRequirementLinkTypeMapping = restRequirementLinkTypeMappingService
			.updateRequirementLinkTypeMapping(projectId, requirementLinkTypeId, requirementLinkTypeMappingDto);

		// The self link is built from the updated DTO's id, which the service returns.
		EntityModel<RequirementLinkTypeMappingDto> resource = toRequirementLinkTypeMappingResource(projectId,
			updatedRequirementLinkTypeMapping);
		return ResponseEntity.ok(resource);
	}
}
