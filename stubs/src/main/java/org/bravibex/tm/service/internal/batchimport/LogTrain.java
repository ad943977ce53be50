package org.bravibex.tm.service.internal.batchimport;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import org.bravibex.tm.service.importer.ImportStatus;
import org.bravibex.tm.service.importer.LogEntry;

/** Stand-in of the host's log of a batch import instruction. */
@Getter
public class LogTrain {

	private final List<LogEntry> entries = new ArrayList<>();

	public boolean hasCriticalErrors() {
		return entries.stream().anyMatch(entry -> entry.getStatus() == ImportStatus.FAILURE);
	}
}
