package org.bravibex.tm.domain.infolist;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's value of a list, known by its code. */
@Entity
@Getter
@NoArgsConstructor
public class InfoListItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String code;

	public InfoListItem(String code) {
		this.code = code;
	}
}
