/*
 * Turns a JiraRemoteSynchronisation entity into a JiraRemoteSynchronisationModel for display.
 * Identifiers and raw values are copied as they are, while the type, the statuses, the
 * active-sprint flag and the dates become texts localised for the current thread's locale. Each
 * build call reads that locale once and passes it to every InternationalizationHelper lookup, so
 * all labels in one model share a language. The server, project, select type and both statuses are
 * dereferenced without null checks, so they must be set; only the owner is optional.
 */
package org.bravibex.tm.plugin.jirasync.controller.model;

import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.bravibex.tm.domain.synchronisation.SynchronisationStatus;
import org.bravibex.tm.plugin.jirasync.domain.JiraRemoteSynchronisation;
import org.bravibex.tm.web.i18n.InternationalizationHelper;

/**
 * Prototype scope makes Spring create a new builder for each injection or lookup; its only state
 * is the injected helper.
 */
@Component
@Scope("prototype")
public class JiraRemoteSynchronisationModelBuilder {

	@Inject
	private InternationalizationHelper inHelper;

	private static final String SELECT_TYPE_ROOT_KEY = "henix.jirasync.configuration.sync.type.";

	public JiraRemoteSynchronisationModel build(JiraRemoteSynchronisation sync) {
		Locale locale = LocaleContextHolder.getLocale();
		JiraRemoteSynchronisationModel model = new JiraRemoteSynchronisationModel();

		model.setId(sync.getId());
		model.setSynchronisationEnable(sync.isSynchronisationEnable());
		model.setName(sync.getName());
		model.setServerName(sync.getServer().getName());
		model.setSynchronisationPath(sync.getSynchronisationPath());
		model.setServerId(sync.getServer().getId());
		model.setSelectTypeConst(sync.getSelectType());

		if (sync.hasOwner()){
			model.setOwnerId(sync.getOwner().getId());
			model.setOwnerLogin(sync.getOwner().getLogin());
		}

		// The select type is lower-cased and appended to the prefix, so a select type of "Abc"
		// gives the key henix.jirasync.configuration.sync.type.abc.
		String typeKey = SELECT_TYPE_ROOT_KEY + sync.getSelectType().toLowerCase();
		model.setSelectType(inHelper.internationalize(typeKey, locale));

		Date lastSyncDate = sync.getLastSyncDate();
		model.setLastSyncDate(inHelper.localizeDateWithDefaultToNever(lastSyncDate, locale));
		Date lastSuccessfulSyncDate = sync.getLastSuccessfulSyncDate();
		model.setLastSuccessfulSyncDate(inHelper.localizeDateWithDefaultToNever(lastSuccessfulSyncDate, locale));

		model.setSelectValue(sync.getSelectValue());

		model.setAdditionalJQL(sync.getAdditionalJQL());

		boolean isRestrainToActiveSprint = sync.isRestraintToActiveSprint();
		model.setRestrainToActiveSprint(isRestrainToActiveSprint);

		// The label stays empty unless the synchronisation is a board one, so the flag is only
		// shown for boards; the boolean itself is copied in every case.
		String label = "";
		if(sync.isBoard()) {
			if (isRestrainToActiveSprint) {
				label = inHelper.internationalize("label.True", locale);
			} else {
				label = inHelper.internationalize("label.False", locale);
			}
		}
		model.setRestrainToActiveSprintValue(label);

		SynchronisationStatus synchronisationStatus = sync.getSynchronisationStatus();
		// A status key is "label." followed by the status's own i18n key.
		String i18nStatus = inHelper.internationalize("label." + synchronisationStatus.getI18nKey(), locale);
		model.setStatus(i18nStatus);

		SynchronisationStatus lastSynchronisationStatus = sync.getLastSynchronisationStatus();
		String i18nLastStatus = inHelper.internationalize("label." + lastSynchronisationStatus.getI18nKey(), locale);
		model.setLastStatus(i18nLastStatus);

		model.setProjectId(sync.getProject().getId());
		model.setProjectName(sync.getProject().getName());
		return model;
	}

}
