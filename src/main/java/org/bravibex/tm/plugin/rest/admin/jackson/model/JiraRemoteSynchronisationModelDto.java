/*
 * Holds a Jira synchronisation as the REST API reads and writes it, with snake_case JSON keys
 * mapped onto camelCase fields. Three setters also raise a "has" flag, which lets a partial update
 * tell a key that was sent (even as null) from one that was left out.
 * `RestRemoteSynchronisationImpl.updateSynchronisation` reads these flags to decide which changes
 * to apply. `selectType` has no setter of its own and is filled only by copying `selectTypeConst`
 * in `coerceSelectTypeValue`.
 */
package org.bravibex.tm.plugin.rest.admin.jackson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.bravibex.tm.plugin.rest.core.jackson.RestDtoName;

@RestDtoName("synchronisation")
public class JiraRemoteSynchronisationModelDto {

	private String _type = "synchronisation";

	private Long id;
	private String serverName;

	@JsonProperty("server_id")
	private Long serverId;
	private String name;
	/**
	 * Receives the JSON `select_type` key. The bare `selectType` field below stays null until
	 * `coerceSelectTypeValue` copies this value across.
	 */
	@JsonProperty("select_type")
	private String selectTypeConst;
	private String selectType;
	@JsonProperty("select_value")
	private String selectValue;
	@JsonProperty("additional_JQL")
	private String additionalJQL;
	@JsonProperty("synchronisation_path")
	private String synchronisationPath;
	@JsonProperty("restrain_to_active_sprint")
	private boolean restrainToActiveSprint;
	/**
	 * No setter exists for this field, so nothing in this class ever assigns it and the getter
	 * returns null unless the value is set elsewhere.
	 */
	private String restrainToActiveSprintValue;
	@JsonProperty("last_sync_date")
	private String lastSyncDate;
	@JsonProperty("last_successful_sync_date")
	private String lastSuccessfulSyncDate;
	@JsonProperty("last_status")
	private String lastStatus;
	private String status;
	@JsonProperty("activated")
	private boolean synchronisationEnable = true;

	/**
	 * These three flags start false and are set only by `setName`, `setSelectValue` and
	 * `setAdditionalJQL`. Jackson binds a JSON property through its setter, so a request with
	 * `"name": null` sets `hasName` to true while a request without the key leaves it false.
	 */
	private boolean hasName = false;
	private boolean hasSelectValue = false;
	private boolean hasAdditionalJQL = false;

	/**
	 * Must be called before `getSelectType` is read, otherwise that getter returns null. Calling
	 * it again copies the current `selectTypeConst` over any earlier value.
	 */
	public void coerceSelectTypeValue() {
		this.selectType = this.selectTypeConst;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Records that a name was supplied. Without this, `updateSynchronisation` would skip the
		// rename.
		this.hasName = true;
	}

	public String getSelectType() {
		return selectType;
	}

	public String getSelectTypeConst() {
		return selectTypeConst;
	}

	public void setSelectTypeConst(String selectTypeConst) {
		this.selectTypeConst = selectTypeConst;
	}

	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
		// Marks the select value as supplied, so a partial update applies it even when it is null.
		this.hasSelectValue = true;
	}

	public String getAdditionalJQL() {
		return additionalJQL;
	}

	public void setAdditionalJQL(String additionalJQL) {
		this.additionalJQL = additionalJQL;
		// Marks the JQL as supplied, which lets a client clear it by sending null explicitly.
		this.hasAdditionalJQL = true;
	}

	public String getSynchronisationPath() {
		return synchronisationPath;
	}

	public void setSynchronisationPath(String synchronisationPath) {
		this.synchronisationPath = synchronisationPath;
	}

	public boolean getRestrainToActiveSprint() {
		return restrainToActiveSprint;
	}

	public void setRestrainToActiveSprint(boolean restrainToActiveSprint) {
		this.restrainToActiveSprint = restrainToActiveSprint;
	}

	public String getRestrainToActiveSprintValue() {
		return restrainToActiveSprintValue;
	}

	public String getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(String lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public String getLastSuccessfulSyncDate() {
		return lastSuccessfulSyncDate;
	}

	public void setLastSuccessfulSyncDate(String lastSuccessfulSyncDate) {
		this.lastSuccessfulSyncDate = lastSuccessfulSyncDate;
	}

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean getSynchronisationEnable() {
		return synchronisationEnable;
	}

	public void setSynchronisationEnable(boolean synchronisationEnable) {
		this.synchronisationEnable = synchronisationEnable;
	}

	public boolean isHasName() {
		return hasName;
	}

	public boolean isHasSelectValue() {
		return hasSelectValue;
	}

	public boolean isHasAdditionalJQL() {
		return hasAdditionalJQL;
	}
}
