/*
 * Exposes REST endpoints to read one or all reporting fields of a project and to update one, each
 * field addressed by its squashField string. Data comes from RestReportingFieldService as
 * ReportingFieldDto objects, and updates pass through ReportingFieldValidator first. Each DTO is
 * wrapped with a self link back to the single-field GET, and the list endpoint packs all fields
 * into one unpaginated PagedModel.
 */
package org.bravibex.tm.plugin.rest.admin.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.hateoas.EntityModel;
import org.springframework.hateoas.PagedModel;
import org.springframework.hateoas.PagedModel.PageMetadata;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.bravibex.tm.plugin.rest.admin.jackson.model.ReportingFieldDto;
import org.bravibex.tm.plugin.rest.admin.service.RestReportingFieldService;
import org.bravibex.tm.plugin.rest.admin.validators.ReportingFieldValidator;
import org.bravibex.tm.plugin.rest.core.web.BasePathAwareLinkBuildingService;
import org.bravibex.tm.plugin.rest.core.web.RestApiController;
import org.bravibex.tm.plugin.rest.core.web.UseDefaultRestApiConfiguration;

@RestApiController
@UseDefaultRestApiConfiguration
@ConditionalOnClass(name = "org.bravibex.tm.plugin.rest.admin.SquashAdminApiConditionalInterface")
public class RestReportingFieldController {

    @Inject
    private RestReportingFieldService restReportingFieldService;

    @Inject
    private ReportingFieldValidator reportingFieldValidator;

    @Inject
    private BasePathAwareLinkBuildingService linkService;

    /**
     * Returns the DTO the service yields for the project and squashField, wrapped with its self
     * link.
     */
    @GetMapping(value = "/projects/{id}/reporting-fields/{squashField}")
    public ResponseEntity<EntityModel<ReportingFieldDto>> getReportingFieldBySquashFieldForProject(@PathVariable("id") Long projectId, @PathVariable("squashField") String squashField){

        ReportingFieldDto reportingField = restReportingFieldService.getReportingFieldBySquashFieldForProject(projectId, squashField);

        EntityModel<ReportingFieldDto> resource = toReportingFieldResource(projectId, reportingField);

        return ResponseEntity.ok(resource);

    }

    /**
     * The self link is built from the DTO's own squashField rather than the path value, so it
     * names the field the service returned.
     */
    private EntityModel<ReportingFieldDto> toReportingFieldResource(long projectId, ReportingFieldDto entity) {
        EntityModel<ReportingFieldDto> resource = EntityModel.of(entity);
        LinkBuilder linkBuilder = linkService.fromBasePath(linkTo(methodOn(RestReportingFieldController.class).getReportingFieldBySquashFieldForProject(projectId, entity.getSquashField())));
        resource.add(linkBuilder.withSelfRel());
        return resource;
    }

    /**
     * The element type is raw EntityModel because the paged model is built from a Collection of
     * raw EntityModel.
     */
    @GetMapping(value = "/projects/{id}/reporting-fields")
    public ResponseEntity<PagedModel<EntityModel>> getAllReportingFieldsByProject(@PathVariable("id") Long projectId){

        List<ReportingFieldDto> reportingFieldDtoList = restReportingFieldService.getAllReportingFieldsByProject(projectId);

        PagedModel<EntityModel> resource = toReportingFieldPagedResources(reportingFieldDtoList, projectId);

        return ResponseEntity.ok(resource);

    }

    /**
     * Same single-page layout as the field mapping list: size and total equal the element count
     * and the page number is 0, e.g. 4 fields give size 4, number 0, total 4.
     */
    private PagedModel<EntityModel> toReportingFieldPagedResources(Collection<ReportingFieldDto> content, long projectId) {
        Collection<EntityModel> resourceCollection = content.stream()
            .map(reportingField -> toReportingFieldResource(projectId, reportingField))
            .collect(Collectors.toList());
        PageMetadata metadata = new PageMetadata(resourceCollection.size(), 0, resourceCollection.size());
        LinkBuilder linkBuilder = linkService.fromBasePath(linkTo(methodOn(RestReportingFieldController.class).getAllReportingFieldsByProject(projectId)));
        return PagedModel.of(resourceCollection, metadata, linkBuilder.withSelfRel());
    }

    @PatchMapping(value = "/projects/{id}/reporting-fields/{squashField}")
    public ResponseEntity<EntityModel<ReportingFieldDto>> updateReportingFieldBySquashFieldForProject(@PathVariable("id") Long projectId, @PathVariable("squashField") String squashField, @RequestBody ReportingFieldDto reportingFieldDto) throws BindException {

        // Validation of the project, squashField and body comes before the update so that, if the
        // validator throws, the service is never called; BindException is declared for that path.
        reportingFieldValidator.validatePatchReportingField(projectId, squashField, reportingFieldDto);
        ReportingFieldDto reportingField = restReportingFieldService.updateReportingField(projectId, squashField, reportingFieldDto);

        // Wraps the DTO returned by the update, so the self link uses the squashField that DTO
        // holds.
        EntityModel<ReportingFieldDto> resource = toReportingFieldResource(projectId,reportingField);

        return ResponseEntity.ok(resource);

    }

}
