package org.bravibex.csp.core.bugtracker.spi;

import org.bravibex.csp.core.bugtracker.domain.BugTracker;

/** Stand-in of the host's SPI by which a plug-in offers connectors for one kind of bug tracker. */
public interface BugTrackerConnectorProvider {

	String getBugTrackerKind();

	String getLabel();

	BugTrackerConnector createConnector(BugTracker bugTracker);

	OAuth2ConfigurationHandler getOAuth2ConfigurationHandler();
}
