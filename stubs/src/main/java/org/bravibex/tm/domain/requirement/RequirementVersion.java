package org.bravibex.tm.domain.requirement;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import org.bravibex.tm.domain.infolist.InfoListItem;
import org.bravibex.tm.domain.milestone.Milestone;

/** Stand-in of the host's version of a requirement, with its custom field values by code. */
@Entity
@Getter
@Setter
public class RequirementVersion {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Requirement requirement;

	private int versionNumber;

	private String name;

	private String reference;

	@Lob
	private String description;

	@Enumerated(EnumType.STRING)
	private RequirementCriticality criticality = RequirementCriticality.UNDEFINED;

	@Enumerated(EnumType.STRING)
	private RequirementStatus status = RequirementStatus.WORK_IN_PROGRESS;

	@ManyToOne
	private InfoListItem category;

	private String createdBy;

	private Date createdOn;

	private String lastModifiedBy;

	private Date lastModifiedOn;

	@ManyToMany
	private Set<Milestone> milestones = new HashSet<>();

	@ElementCollection
	private Map<String, String> customFields = new HashMap<>();

	/**
	 * The host's property setter writes a property past the rules of its setter; the stand-in has no such
	 * rules, so the version is its own property setter.
	 */
	public RequirementVersion getPropertySetter() {
		return this;
	}
}
