package org.bravibex.csp.core.bugtracker.spi;

/** Stand-in of the host's description of a bug tracker's issue form; the plug-in only names it. */
public class BugTrackerInterfaceDescriptor {
}
