package org.bravibex.tm.domain.synchronisation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.users.User;

/**
 * Stand-in of the host's remote synchronisation of a project with a server. What is proper to one kind of
 * synchronisation is kept by its plug-in in options.
 */
@Entity
@Getter
@Setter
public class RemoteSynchronisation {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	@ManyToOne
	private BugTracker server;

	@ManyToOne
	private Project project;

	@ManyToOne
	private User owner;

	private String selectType;

	private String selectValue;

	@ElementCollection
	private Map<String, String> options = new HashMap<>();

	private boolean synchronisationEnable;

	@Enumerated(EnumType.STRING)
	private SynchronisationStatus synchronisationStatus = SynchronisationStatus.NEVER_EXECUTED;

	@Enumerated(EnumType.STRING)
	private SynchronisationStatus lastSynchronisationStatus = SynchronisationStatus.NEVER_EXECUTED;

	private Date lastSyncDate;

	private Date lastSuccessfulSyncDate;
}
