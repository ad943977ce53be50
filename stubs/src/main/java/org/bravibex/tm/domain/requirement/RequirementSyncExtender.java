package org.bravibex.tm.domain.requirement;

import java.net.URL;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.Setter;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;

/** Stand-in of the host's link of a requirement to the remote issue that it is synchronised with. */
@Entity
@Getter
@Setter
public class RequirementSyncExtender {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@OneToOne
	private Requirement requirement;

	@ManyToOne
	private BugTracker server;

	@ManyToOne
	private RemoteSynchronisation remoteSynchronisation;

	private String remoteProjectId;

	private String remoteReqId;

	private String remoteParentId;

	private Date remoteLastUpdated;

	private URL remoteUrl;
}
