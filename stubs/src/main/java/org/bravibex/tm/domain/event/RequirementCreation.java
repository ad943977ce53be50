package org.bravibex.tm.domain.event;

import javax.persistence.Entity;

import lombok.NoArgsConstructor;
import org.bravibex.tm.domain.requirement.RequirementVersion;

/** Stand-in of the host's audit event of the creation of a requirement version. */
@Entity
@NoArgsConstructor
public class RequirementCreation extends RequirementAuditEvent {

	public RequirementCreation(RequirementVersion version, String author) {
		super(version, author);
	}
}
