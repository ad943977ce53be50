package org.bravibex.csp.core.bugtracker.domain;

/** Stand-in of the host's bug tracker value type of that name; the plug-in only names it. */
public class Category {
}
