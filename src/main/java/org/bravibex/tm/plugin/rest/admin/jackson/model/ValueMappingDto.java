/*
 * Holds a value-mapping script string, with a type tag that defaults to `value-mapping` and can be
 * replaced through `set_type`.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.model;

public class ValueMappingDto {

	private String _type = "value-mapping";

	private String script;

	/**
	 * The no-argument constructor leaves `script` null.
	 */
	public ValueMappingDto() {
	}

	public ValueMappingDto(String script) {
		this.script = script;
	}

	public String get_type() {
		return _type;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public void set_type(String _type) {
		this._type = _type;
	}
}
