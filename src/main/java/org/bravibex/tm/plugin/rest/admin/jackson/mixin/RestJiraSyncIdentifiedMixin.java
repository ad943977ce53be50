/*
 * Jackson mix-in shared by synchronisation and field-mapping DTOs. It applies the "squashrest"
 * filter, writes a "_type" name property first, and exposes id.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.mixin;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonAppend;

import org.bravibex.tm.plugin.rest.admin.jackson.model.FieldMappingDto;
import org.bravibex.tm.plugin.rest.admin.jackson.model.JiraRemoteSynchronisationModelDto;
import org.bravibex.tm.plugin.rest.jackson.serializer.TypePropertyWriter;

/**
 * Type names are written under "_type". When reading, that value picks the subtype registered
 * below.
 */
@JsonFilter("squashrest")
@JsonTypeInfo(
	use = JsonTypeInfo.Id.NAME,
	include = JsonTypeInfo.As.PROPERTY,
	property = "_type"
)
@JsonSubTypes({
	// "synchronisation" maps to JiraRemoteSynchronisationModelDto and "field-mapping" maps to
	// FieldMappingDto.
	@JsonSubTypes.Type(value = JiraRemoteSynchronisationModelDto.class, name = "synchronisation"),
	@JsonSubTypes.Type(value = FieldMappingDto.class, name = "field-mapping")
})
@JsonAppend(prepend = true, props = {
	@JsonAppend.Prop(name = "_type", value = TypePropertyWriter.class)
})
public abstract class RestJiraSyncIdentifiedMixin {

	// Marks id for serialisation in every subtype that uses this mix-in.
	@JsonProperty
	Long id;
}
