package org.bravibex.tm.domain.event;

import javax.persistence.Entity;

import lombok.NoArgsConstructor;
import org.bravibex.tm.domain.requirement.RequirementVersion;

/** Stand-in of the host's audit event of the update of a requirement version by a synchronisation. */
@Entity
@NoArgsConstructor
public class SyncRequirementUpdate extends RequirementAuditEvent {

	public SyncRequirementUpdate(RequirementVersion version, String author) {
		super(version, author);
	}
}
