package org.bravibex.tm.plugin.rest.admin;

/** Stand-in of the host's marker that its admin REST API is there; admin controllers are conditional on it. */
public interface SquashAdminApiConditionalInterface {
}
