/*
 * Registers Jackson mix-ins so that, when setupModule runs, JiraRemoteSynchronisationModel and
 * FieldMapping use the annotations declared on RestRemoteSynchronisationMixin and
 * RestFieldMappingMixin alongside their own.
 */
package org.bravibex.tm.plugin.rest.admin.configuration;

import com.fasterxml.jackson.databind.Module.SetupContext;
import org.bravibex.tm.plugin.jirasync.controller.model.JiraRemoteSynchronisationModel;
import org.bravibex.tm.plugin.jirasync.domain.FieldMapping;
import org.bravibex.tm.plugin.rest.admin.jackson.mixin.RestFieldMappingMixin;
import org.bravibex.tm.plugin.rest.admin.jackson.mixin.RestRemoteSynchronisationMixin;
import org.bravibex.tm.plugin.rest.core.configuration.SquashRestApiJacksonModuleConfigurer;

public class JiraSyncRestApiJacksonModuleConfigurerImpl implements SquashRestApiJacksonModuleConfigurer {

    @Override
    public void setupModule(SetupContext context) {
        // Each call pairs one target class with one mix-in, so a type not listed here gets no
        // mix-in from this configurer.
        context.setMixInAnnotations(JiraRemoteSynchronisationModel.class, RestRemoteSynchronisationMixin.class);
        context.setMixInAnnotations(FieldMapping.class, RestFieldMappingMixin.class);
    }
}
