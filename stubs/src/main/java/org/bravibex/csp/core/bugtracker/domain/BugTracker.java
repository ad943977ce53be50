package org.bravibex.csp.core.bugtracker.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's bug tracker server: a remote server of a kind, at a URL. */
@Entity
@Getter
@NoArgsConstructor
public class BugTracker {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	private String url;

	private String kind;

	public BugTracker(String name, String url, String kind) {
		this.name = name;
		this.url = url;
		this.kind = kind;
	}
}
