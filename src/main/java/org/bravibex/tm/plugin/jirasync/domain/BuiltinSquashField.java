/*
 * Built-in local fields; FieldMapping stores a constant's name as its squashField identifier.
 */
package org.bravibex.tm.plugin.jirasync.domain;

public enum BuiltinSquashField {
	REFERENCE,
	LABEL,
	CRITICALITY,
	DESCRIPTION,
	CREATED_BY,
	CREATED_ON,
	MODIFIED_BY,
	MODIFIED_ON,
	STATUS,
	CATEGORY

}
