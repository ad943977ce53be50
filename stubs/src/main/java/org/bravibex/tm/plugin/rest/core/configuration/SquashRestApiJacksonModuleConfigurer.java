package org.bravibex.tm.plugin.rest.core.configuration;

import com.fasterxml.jackson.databind.Module.SetupContext;

/** Stand-in of the host's SPI by which a plug-in sets up the JSON of its REST API; the host applies every such bean. */
public interface SquashRestApiJacksonModuleConfigurer {

	void setupModule(SetupContext context);
}
