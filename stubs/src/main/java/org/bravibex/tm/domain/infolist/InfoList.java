package org.bravibex.tm.domain.infolist;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** Stand-in of the host's list of values, such as the requirement categories of a project. */
@Entity
@Getter
@NoArgsConstructor
public class InfoList {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String code;

	@OneToMany(cascade = CascadeType.ALL)
	@OrderColumn
	private List<InfoListItem> items;

	public InfoList(String code, List<InfoListItem> items) {
		this.code = code;
		this.items = items;
	}
}
