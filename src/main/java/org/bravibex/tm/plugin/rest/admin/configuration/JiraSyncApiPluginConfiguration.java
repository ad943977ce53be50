package org.bravibex.tm.plugin.rest.admin.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.bravibex.tm.plugin.rest.core.configuration.SquashRestApiJacksonModuleConfigurer;

/**
 * Make sure to include this class configuration to the spring application context
 */
@Configuration
public class JiraSyncApiPluginConfiguration {

    /**
     * Bean whose setupModule attaches the REST mixins to the Jira sync model and field mapping
     * classes.
     */
    @Bean
    public SquashRestApiJacksonModuleConfigurer jiraSyncRestJacksonConfigurer(){
        return new JiraSyncRestApiJacksonModuleConfigurerImpl();
    }

}
