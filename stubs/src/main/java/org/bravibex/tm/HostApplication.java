package org.bravibex.tm;

import java.util.List;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.method.HandlerTypePredicate;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.bravibex.tm.plugin.rest.core.configuration.SquashRestApiJacksonModuleConfigurer;
import org.bravibex.tm.plugin.rest.core.web.UseDefaultRestApiConfiguration;

/**
 * Stand-in of the host application: loads its own stand-in beans and the plug-in's beans (everything under
 * org.bravibex.tm; the bug tracker entities under org.bravibex.csp), over an H2 database, with one admin user over HTTP basic and the REST API under its base path.
 */
@SpringBootApplication
@EntityScan({ "org.bravibex.tm", "org.bravibex.csp" })
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class HostApplication implements WebMvcConfigurer {

	@Value("${host.rest.base-path}")
	private String basePath;

	public static void main(String[] args) {
		SpringApplication.run(HostApplication.class, args);
	}

	@Override
	public void configurePathMatch(PathMatchConfigurer configurer) {
		configurer.addPathPrefix(basePath, HandlerTypePredicate.forAnnotation(UseDefaultRestApiConfiguration.class));
	}

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
		return http.csrf().disable().authorizeRequests().anyRequest().authenticated().and().httpBasic().and().build();
	}

	@Bean
	public InMemoryUserDetailsManager users(@Value("${host.admin.password}") String password) {
		return new InMemoryUserDetailsManager(User.withUsername("admin").password("{noop}" + password).roles("ADMIN").build());
	}

	/** The REST API's JSON: the "squashrest" filter, type names written by the mix-ins, and every plug-in's module set-up. */
	@Bean
	public Jackson2ObjectMapperBuilderCustomizer restApiJackson(List<SquashRestApiJacksonModuleConfigurer> configurers) {
		return builder -> builder
			.filters(new SimpleFilterProvider().addFilter("squashrest", SimpleBeanPropertyFilter.serializeAll()))
			.featuresToDisable(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS)
			.postConfigurer(mapper -> mapper.registerModule(new SimpleModule("squashrest") {
				@Override
				public void setupModule(SetupContext context) {
					super.setupModule(context);
					configurers.forEach(configurer -> configurer.setupModule(context));
				}
			}));
	}
}
