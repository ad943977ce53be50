/*
 * Holds the collection it is given as it is, without copying it, and getToUpdate returns that same
 * instance.
 */
package org.bravibex.tm.plugin.jirasync.service.finder;

import java.util.Collection;

/**
 * The keys of the remote issues that a synchronisation run brings into requirements.
 */
public class RemoteRequirementKeys {

	private final Collection<String> toUpdate;

	public RemoteRequirementKeys(Collection<String> toUpdate) {
		this.toUpdate = toUpdate;
	}

	public Collection<String> getToUpdate() {
		return toUpdate;
	}
}
