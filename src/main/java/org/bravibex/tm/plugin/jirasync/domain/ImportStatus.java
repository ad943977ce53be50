/*
 * Immutable summary of an import run: whether some fetch failed, whether the import step failed,
 * and whether every fetch failed. The constructor always overwrites the false initialisers.
 */
package org.bravibex.tm.plugin.jirasync.domain;

public class ImportStatus {

    private boolean failureOnFetch = false;
    private boolean failureOnImport = false;
    private boolean allFetchFailed = false;

    public ImportStatus(boolean failureOnFetch, boolean failureOnImport, boolean allFetchFailed) {
        this.failureOnFetch = failureOnFetch;
        this.failureOnImport = failureOnImport;
        this.allFetchFailed = allFetchFailed;
    }

    public boolean isFailureOnFetch() {
        return failureOnFetch;
    }

    public boolean isFailureOnImport() {
        return failureOnImport;
    }

    public boolean isAllFetchFailed() {
        return allFetchFailed;
    }
}
