package org.bravibex.tm.plugin.rest.core.web;

/** Stand-in of the host's base class of REST controllers. */
public abstract class BaseRestController {
}
