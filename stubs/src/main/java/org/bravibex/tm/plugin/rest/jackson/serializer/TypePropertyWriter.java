package org.bravibex.tm.plugin.rest.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.ser.VirtualBeanPropertyWriter;
import com.fasterxml.jackson.databind.util.Annotations;

/** Stand-in of the host's virtual property that writes the type name (@JsonTypeName, mix-ins included) of an object. */
public class TypePropertyWriter extends VirtualBeanPropertyWriter {

	public TypePropertyWriter() {
	}

	private TypePropertyWriter(BeanPropertyDefinition propDef, Annotations annotations, JavaType type) {
		super(propDef, annotations, type);
	}

	@Override
	protected Object value(Object bean, JsonGenerator gen, SerializerProvider prov) {
		return prov.getAnnotationIntrospector()
			.findTypeName(prov.getConfig().introspectClassAnnotations(bean.getClass()).getClassInfo());
	}

	@Override
	public VirtualBeanPropertyWriter withConfig(MapperConfig<?> config, AnnotatedClass declaringClass,
			BeanPropertyDefinition propDef, JavaType type) {
		return new TypePropertyWriter(propDef, declaringClass.getAnnotations(), type);
	}
}
