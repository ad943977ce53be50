package org.bravibex.tm.domain.event;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.bravibex.tm.domain.requirement.RequirementVersion;

/** Stand-in of the host's audit event of a requirement version; source tells where a synchronised change came from. */
@Entity
@Getter
@NoArgsConstructor
public abstract class RequirementAuditEvent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private RequirementVersion version;

	private String author;

	private Date date = new Date();

	@Setter
	private String source;

	protected RequirementAuditEvent(RequirementVersion version, String author) {
		this.version = version;
		this.author = author;
	}
}
