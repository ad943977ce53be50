/*
 * A mutable bean with a getter and a setter per field, moving a synchronisation's data between the
 * web layer and the service. When a synchronisation is created,
 * ConfigurationService.addJiraRemoteSynchronisation reads its name, server id, select type and
 * value, enabled flag, additional JQL, sprint restraint and synchronisation path. Fields that only
 * have a setter are filled for display.
 */
package org.bravibex.tm.plugin.jirasync.controller.model;

/**
 * What is shown of a Jira synchronisation, labels and dates localised; also what a new one is made from.
 */
public class JiraRemoteSynchronisationModel {

	private Long id;
	private boolean synchronisationEnable;
	private String name;
	private String serverName;
	/**
	 * Split on "/" into folder names when a synchronisation is created, so it must not be null at
	 * that point.
	 */
	private String synchronisationPath;
	private Long serverId;
	private String selectTypeConst;
	private Long ownerId;
	private String ownerLogin;
	private String selectType;
	private String lastSyncDate;
	private String lastSuccessfulSyncDate;
	/**
	 * The filter id for a FILTER synchronisation, or the board id for a BOARD one.
	 */
	private String selectValue;
	private String additionalJQL;
	/**
	 * Kept by JiraRemoteSynchronisation as the text "true" or "false" in the synchronisation's
	 * options.
	 */
	private boolean restrainToActiveSprint;
	private String restrainToActiveSprintValue;
	private String status;
	private String lastStatus;
	private Long projectId;
	private String projectName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Uses the prefix "get" rather than "is" for a boolean, which keeps the bean property named
	 * synchronisationEnable.
	 */
	public boolean getSynchronisationEnable() {
		return synchronisationEnable;
	}

	public void setSynchronisationEnable(boolean synchronisationEnable) {
		this.synchronisationEnable = synchronisationEnable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getSynchronisationPath() {
		return synchronisationPath;
	}

	public void setSynchronisationPath(String synchronisationPath) {
		this.synchronisationPath = synchronisationPath;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public void setSelectTypeConst(String selectTypeConst) {
		this.selectTypeConst = selectTypeConst;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerLogin(String ownerLogin) {
		this.ownerLogin = ownerLogin;
	}

	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	public void setLastSyncDate(String lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public void setLastSuccessfulSyncDate(String lastSuccessfulSyncDate) {
		this.lastSuccessfulSyncDate = lastSuccessfulSyncDate;
	}

	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}

	public String getAdditionalJQL() {
		return additionalJQL;
	}

	public void setAdditionalJQL(String additionalJQL) {
		this.additionalJQL = additionalJQL;
	}

	public boolean getRestrainToActiveSprint() {
		return restrainToActiveSprint;
	}

	public void setRestrainToActiveSprint(boolean restrainToActiveSprint) {
		this.restrainToActiveSprint = restrainToActiveSprint;
	}

	public void setRestrainToActiveSprintValue(String restrainToActiveSprintValue) {
		this.restrainToActiveSprintValue = restrainToActiveSprintValue;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
