/*
 * Mutable record of one import run. ConfigurationService creates one for each full
 * synchronisation, hands it to the importer, and afterwards reads the failure flag to choose
 * between PARTIAL_SUCCESS and SUCCESS.
 */
package org.bravibex.tm.plugin.jirasync.importer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * What an import run went through: the issue keys it processed, and whether a field could not be imported.
 */
public class ImporterState {

	/**
	 * A set, so a key processed twice is kept once.
	 */
	private final Set<String> processedReqs = new HashSet<>();

	/**
	 * false until the importer sets it; the setter can also clear it again.
	 */
	private boolean hadFailureOnFieldImport;

	public void addProcessedReqs(Collection<String> keys) {
		processedReqs.addAll(keys);
	}

	public boolean isHadFailureOnFieldImport() {
		return hadFailureOnFieldImport;
	}

	public void setHadFailureOnFieldImport(boolean hadFailureOnFieldImport) {
		this.hadFailureOnFieldImport = hadFailureOnFieldImport;
	}
}
