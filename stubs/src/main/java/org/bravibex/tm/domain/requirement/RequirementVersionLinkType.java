package org.bravibex.tm.domain.requirement;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's type of link between requirement versions, known by the codes of its two roles. */
@Entity
@Getter
@NoArgsConstructor
public class RequirementVersionLinkType {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String role1Code;

	private String role2Code;

	public RequirementVersionLinkType(String role1Code, String role2Code) {
		this.role1Code = role1Code;
		this.role2Code = role2Code;
	}
}
