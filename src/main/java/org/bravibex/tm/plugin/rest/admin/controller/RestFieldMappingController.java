/*
 * Exposes REST endpoints that list, read, create, update and delete the field mappings held in a
 * project's plugin configuration. Reads load the project Configuration through
 * ConfigurationService and pick mappings from it. Creation and update go through
 * RestFieldMappingService after FieldMappingValidator has checked the DTO, and deletion goes back
 * through ConfigurationService. Each returned mapping is wrapped in an EntityModel whose self link
 * points at the single-mapping GET for the same project, and the list result is packed into one
 * unpaginated PagedModel.
 */
package org.bravibex.tm.plugin.rest.admin.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.data.web.PagedResourcesAssembler;
import org.springframework.hateoas.EntityModel;
import org.springframework.hateoas.PagedModel;
import org.springframework.hateoas.PagedModel.PageMetadata;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.bravibex.tm.plugin.jirasync.domain.Configuration;
import org.bravibex.tm.plugin.jirasync.domain.FieldMapping;
import org.bravibex.tm.plugin.jirasync.service.ConfigurationService;
import org.bravibex.tm.plugin.rest.admin.jackson.model.FieldMappingDto;
import org.bravibex.tm.plugin.rest.admin.service.RestFieldMappingService;
import org.bravibex.tm.plugin.rest.admin.validators.FieldMappingValidator;
import org.bravibex.tm.plugin.rest.core.web.BasePathAwareLinkBuildingService;
import org.bravibex.tm.plugin.rest.core.web.RestApiController;
import org.bravibex.tm.plugin.rest.core.web.UseDefaultRestApiConfiguration;

@RestApiController
@UseDefaultRestApiConfiguration
@ConditionalOnClass(name = "org.bravibex.tm.plugin.rest.admin.SquashAdminApiConditionalInterface")
public class RestFieldMappingController {

    @Inject
    private BasePathAwareLinkBuildingService linkService;

    @Inject
    private RestFieldMappingService fieldMappingService;

    @Inject
    private ConfigurationService pluginService;

    @Inject
    protected PagedResourcesAssembler<FieldMapping> pageAssembler;

    @Inject
    private FieldMappingValidator fieldMappingValidator;


    /**
     * Loads the whole configuration for the project and returns all of its mappings at once; the
     * request takes no paging parameters, so the page shape comes from
     * toFieldMappingPagedResources rather than from a Pageable.
     */
    @GetMapping(value = "/projects/{id}/field-mappings")
    public ResponseEntity<PagedModel<EntityModel<FieldMapping>>> getAllFieldMappingByProject(@PathVariable("id") Long projectId) {

        Configuration projectConfiguration = pluginService.getConfigurationForProject(projectId);

        List<FieldMapping> fieldMappings = projectConfiguration.getFieldMappings();

        PagedModel<EntityModel<FieldMapping>> res = toFieldMappingPagedResources(fieldMappings, projectId);
        return ResponseEntity.ok(res);

    }

    /**
     * Wraps each mapping with its self link and describes the result as a single page holding
     * everything: size and total are both the element count and the page number is 0, so 3
     * mappings give size 3, number 0, total 3.
     */
    private PagedModel<EntityModel<FieldMapping>> toFieldMappingPagedResources(Collection<FieldMapping> content, long projectId) {
        Collection<EntityModel<FieldMapping>> resourceCollection = content.stream()
            .map(fieldMapping -> toFieldMappingResource(projectId, fieldMapping))
            .collect(Collectors.toList());
        PageMetadata metadata = new PageMetadata(resourceCollection.size(), 0, resourceCollection.size());
        // methodOn records the call to getAllFieldMappingByProject on a proxy instead of running
        // it, and linkTo turns that recorded call into the URI of this project's list endpoint.
        LinkBuilder linkBuilder = linkService.fromBasePath(linkTo(methodOn(RestFieldMappingController.class).getAllFieldMappingByProject(projectId)));
        return PagedModel.of(resourceCollection, metadata, linkBuilder.withSelfRel());
    }

    /**
     * The mapping id is a String path segment, looked up through the Configuration loaded for the
     * given project.
     */
    @GetMapping(value = "/projects/{id}/field-mappings/{fieldMappingId}")
    public ResponseEntity<EntityModel<FieldMapping>> findFieldMappingByIdForProject(@PathVariable("id") Long projectId, @PathVariable("fieldMappingId") String id) {
        Configuration configuration = pluginService.getConfigurationForProject(projectId);
        FieldMapping fieldMapping = configuration.getFieldMapping(id);
        EntityModel<FieldMapping> res = toFieldMappingResource(projectId, fieldMapping);
        return ResponseEntity.ok(res);
    }

    @PostMapping(value = "/projects/{id}/field-mappings")
    public ResponseEntity<EntityModel<FieldMapping>> createFieldMapping(@PathVariable("id") Long projectId,
                                                                        @RequestBody FieldMappingDto fieldMappingDto) throws BindException {
        // Validation runs before conversion and creation so that, if the validator throws, nothing
        // is converted or handed to the service; BindException is declared for that path.
        fieldMappingValidator.validatePostFieldMapping(fieldMappingDto, projectId);
        FieldMapping fieldMapping = fieldMappingDto.convertToFieldMapping();
        fieldMappingService.createFieldMapping(projectId, fieldMapping);
        // The self link is built from the same FieldMapping object after createFieldMapping
        // returns, so it uses whatever id that object holds at that point; the status is 201
        // Created.
        EntityModel<FieldMapping> res = toFieldMappingResource(projectId, fieldMapping);
        return ResponseEntity.status(HttpStatus.CREATED).body(res);
    }

    @PatchMapping(value = "/projects/{projectId}/field-mappings/{id}")
    public ResponseEntity<EntityModel<FieldMapping>> updateFieldMapping(@PathVariable("projectId") Long projectId,
                                                                     @PathVariable("id") String fieldMappingId,
                                                                     @RequestBody FieldMappingDto fieldMappingDto) throws BindException {
        fieldMappingValidator.validatePatchFieldMapping(fieldMappingId,fieldMappingDto,projectId);
        FieldMapping fieldMapping = fieldMappingService.updateFieldMapping(projectId, fieldMappingId, fieldMappingDto);

        // Builds the resource inline; the self relation points at the single-mapping GET using the
        // id of the mapping returned by the service, not the id taken from the path.
        EntityModel<FieldMapping> res = EntityModel.of(fieldMapping);
        res.add(linkService.fromBasePath(linkTo(
            methodOn(RestFieldMappingController.class)
                .findFieldMappingByIdForProject(projectId, fieldMapping.getId())
        )).withRel("self"));
        return ResponseEntity.ok(res);
    }

    /**
     * Spring converts the ids segment into a list, so a comma-separated value such as a,b becomes
     * two ids; the response is 204 No Content whenever the service call returns without throwing.
     */
    @DeleteMapping(value = "/projects/{projectId}/field-mappings/{ids}")
    public ResponseEntity<Void> deleteFieldMappingById(@PathVariable("projectId") Long projectId,
                                                                @PathVariable("ids") List<String> fieldMappingIds) {
        pluginService.removeFieldMappingsByIds(projectId, fieldMappingIds);

        return ResponseEntity.noContent().build();
    }

    /**
     * Shared by the list, read and create endpoints to attach a self link to the single-mapping
     * GET for this project and mapping id.
     */
    private EntityModel<FieldMapping> toFieldMappingResource(long projectId, FieldMapping entity) {
        EntityModel<FieldMapping> resource = EntityModel.of(entity);
        LinkBuilder linkBuilder = linkService.fromBasePath(linkTo(methodOn(RestFieldMappingController.class).findFieldMappingByIdForProject(projectId, entity.getId())));
        resource.add(linkBuilder.withSelfRel());
        return resource;
    }

}
