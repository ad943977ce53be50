package org.bravibex.tm.plugin.rest.core.hateoas;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.hateoas.LinkRelation;
import org.springframework.hateoas.PagedModel;
import org.springframework.hateoas.server.core.EmbeddedWrappers;

/** Stand-in of the host's page of resources that embeds its items under one relation name. */
public class SingleRelPagedResources<T> extends PagedModel<T> {

	@SuppressWarnings("unchecked")
	public SingleRelPagedResources(PagedModel<T> page, String rel) {
		super((Collection<T>) page.getContent().stream()
			.map(item -> new EmbeddedWrappers(true).wrap(item, LinkRelation.of(rel)))
			.collect(Collectors.toList()), page.getMetadata(), page.getLinks());
	}
}
