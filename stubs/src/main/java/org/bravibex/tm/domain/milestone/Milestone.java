package org.bravibex.tm.domain.milestone;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's milestone, known by its label. */
@Entity
@Getter
@NoArgsConstructor
public class Milestone {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String label;

	public Milestone(String label) {
		this.label = label;
	}
}
