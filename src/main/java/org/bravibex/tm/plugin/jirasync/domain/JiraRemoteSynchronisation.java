/*
 * Gives a Jira view over the host's RemoteSynchronisation and holds no state of its own. Every
 * read and write goes to the wrapped entity, so two wrappers over the same instance see each
 * other's changes, and a change becomes part of that entity. The Jira-only settings (additional
 * JQL, sprint restraint, synchronisation path and target folder) are stored as text in the
 * entity's options map, under fixed keys.
 */
package org.bravibex.tm.plugin.jirasync.domain;

import java.util.Date;

import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.domain.synchronisation.SynchronisationStatus;
import org.bravibex.tm.domain.users.User;

/**
 * A Jira synchronisation: the host's remote synchronisation, read through Jira's terms. It selects the issues of a
 * filter or of a board (select type FILTER or BOARD, select value its id); what is proper to Jira is kept in the
 * options of the host's synchronisation.
 */
public class JiraRemoteSynchronisation {

	/**
	 * Compared ignoring case, so "board" also counts. Any other select type, including null, is
	 * treated as a filter.
	 */
	private static final String BOARD = "BOARD";

	/**
	 * The keys under which the settings are stored in the options map. Renaming one makes values
	 * that are already stored unreachable.
	 */
	private static final String ADDITIONAL_JQL = "additionalJQL";
	private static final String RESTRAINT_TO_ACTIVE_SPRINT = "restraintToActiveSprint";
	private static final String SYNCHRONISATION_PATH = "synchronisationPath";
	private static final String TARGET_FOLDER_ID = "targetFolderId";

	private final RemoteSynchronisation remoteSynchronisation;

	public JiraRemoteSynchronisation(RemoteSynchronisation remoteSynchronisation) {
		this.remoteSynchronisation = remoteSynchronisation;
	}

	public RemoteSynchronisation getRemoteSynchronisation() {
		return remoteSynchronisation;
	}

	public Long getId() {
		return remoteSynchronisation.getId();
	}

	public String getName() {
		return remoteSynchronisation.getName();
	}

	public BugTracker getServer() {
		return remoteSynchronisation.getServer();
	}

	public Project getProject() {
		return remoteSynchronisation.getProject();
	}

	public boolean hasOwner() {
		return remoteSynchronisation.getOwner() != null;
	}

	public User getOwner() {
		return remoteSynchronisation.getOwner();
	}

	public String getSelectType() {
		return remoteSynchronisation.getSelectType();
	}

	public boolean isBoard() {
		// equalsIgnoreCase returns false for null, so a missing select type means filter.
		return BOARD.equalsIgnoreCase(getSelectType());
	}

	public String getSelectValue() {
		return remoteSynchronisation.getSelectValue();
	}

	public boolean isSynchronisationEnable() {
		return remoteSynchronisation.isSynchronisationEnable();
	}

	public SynchronisationStatus getSynchronisationStatus() {
		return remoteSynchronisation.getSynchronisationStatus();
	}

	public SynchronisationStatus getLastSynchronisationStatus() {
		return remoteSynchronisation.getLastSynchronisationStatus();
	}

	public Date getLastSyncDate() {
		return remoteSynchronisation.getLastSyncDate();
	}

	public Date getLastSuccessfulSyncDate() {
		return remoteSynchronisation.getLastSuccessfulSyncDate();
	}

	public String getAdditionalJQL() {
		return remoteSynchronisation.getOptions().get(ADDITIONAL_JQL);
	}

	public void setAdditionalJQL(String additionalJQL) {
		remoteSynchronisation.getOptions().put(ADDITIONAL_JQL, additionalJQL);
	}

	/** Whether a board's synchronisation takes only the issues of the board's active sprint. */
	public boolean isRestraintToActiveSprint() {
		// Boolean.parseBoolean gives false for an absent option and for any text other than "true"
		// in any case.
		return Boolean.parseBoolean(remoteSynchronisation.getOptions().get(RESTRAINT_TO_ACTIVE_SPRINT));
	}

	public void setRestraintToActiveSprint(boolean restraintToActiveSprint) {
		remoteSynchronisation.getOptions().put(RESTRAINT_TO_ACTIVE_SPRINT, String.valueOf(restraintToActiveSprint));
	}

	/** The path, in the project's requirement library, of the folder that receives the requirements. */
	public String getSynchronisationPath() {
		return remoteSynchronisation.getOptions().get(SYNCHRONISATION_PATH);
	}

	public void setSynchronisationPath(String synchronisationPath) {
		remoteSynchronisation.getOptions().put(SYNCHRONISATION_PATH, synchronisationPath);
	}

	/** The id of the folder at the synchronisation path. */
	public Long getTargetFolderId() {
		// Long.valueOf throws NumberFormatException when the option is absent or is not a number.
		return Long.valueOf(remoteSynchronisation.getOptions().get(TARGET_FOLDER_ID));
	}

	public void setTargetFolderId(Long targetFolderId) {
		// String.valueOf turns a null id into the text "null", which getTargetFolderId then cannot
		// parse.
		remoteSynchronisation.getOptions().put(TARGET_FOLDER_ID, String.valueOf(targetFolderId));
	}
}
