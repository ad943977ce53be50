package org.bravibex.tm.plugin.rest.core.web;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.BasicLinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Service;

/** Stand-in of the host's link building: a link to a controller method, under the REST API's base path. */
@Service
public class BasePathAwareLinkBuildingService {

	@Value("${host.rest.base-path}")
	private String basePath;

	public LinkBuilder fromBasePath(WebMvcLinkBuilder builder) {
		return BasicLinkBuilder.linkToCurrentMapping().slash(basePath + builder.toUri().getRawPath());
	}
}
