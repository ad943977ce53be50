/*
 * Turns a JiraRemoteSynchronisationModel into an EntityModel carrying a self link to the
 * controller's lookup-by-id endpoint; the controller uses it for single results and hands it to
 * the paged assembler for the list.
 */
package org.bravibex.tm.plugin.rest.admin.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn;

import javax.inject.Inject;

import org.springframework.hateoas.EntityModel;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.RepresentationModelAssembler;
import org.springframework.stereotype.Component;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModel;
import org.bravibex.tm.plugin.rest.core.web.BasePathAwareLinkBuildingService;

@Component
public class RestRemoteSynchronisationResourceAssembler implements
                                                             RepresentationModelAssembler<JiraRemoteSynchronisationModel, EntityModel<JiraRemoteSynchronisationModel>> {

    @Inject
    private BasePathAwareLinkBuildingService linkService;

    @Override
    public EntityModel<JiraRemoteSynchronisationModel> toModel(JiraRemoteSynchronisationModel entity) {
        EntityModel<JiraRemoteSynchronisationModel> resource = EntityModel.of(entity);
        // methodOn only records the getSynchronisationById call on a proxy, so nothing is fetched
        // here; the entity's id fills the path variable, e.g. id 12 yields a link ending in
        // /synchronisations/12.
        LinkBuilder linkBuilder = linkService.fromBasePath(linkTo(
            methodOn(RestRemoteSynchronisationController.class)
                .getSynchronisationById(entity.getId())));
        resource.add(linkBuilder.withSelfRel());
        return resource;
    }
}
