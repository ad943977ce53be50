/*
 * Converts a batch of Jira issues into requirement version instructions and runs them through the
 * batch import facility, which creates or updates the requirements. A caller sets the server,
 * project, state and configuration, calls configure, and then calls importJiraTickets once per
 * batch. For each batch, the importer first caches the known requirement paths for the keys marked
 * for update. It then builds an HTML description with attachment links for each issue and chooses
 * between create and update. Finally, it post-processes the accepted instructions and writes
 * synchronisation audit events. The prototype scope gives each lookup its own instance, so these
 * setters and per-batch caches are not shared between callers.
 */
package org.bravibex.tm.plugin.jirasync.importer;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jirasync.com.atlassian.jira.rest.client.api.domain.Attachment;
import jirasync.com.atlassian.jira.rest.client.api.domain.Issue;
import jirasync.com.atlassian.jira.rest.client.api.domain.IssueField;
import jirasync.com.atlassian.jira.rest.client.api.domain.IssueType;
import jirasync.org.codehaus.jettison.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.domain.event.SyncRequirementCreation;
import org.bravibex.tm.domain.event.SyncRequirementUpdate;
import org.bravibex.tm.domain.milestone.Milestone;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.Requirement;
import org.bravibex.tm.domain.requirement.RequirementSyncExtender;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.domain.synchronisation.RemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.domain.BuiltinSquashField;
import org.bravibex.tm.plugin.jirasync.domain.EpicIssueType;
import org.bravibex.tm.plugin.jirasync.domain.JiraRemoteSynchronisation;
import org.bravibex.tm.plugin.jirasync.domain.RequirementReference;
import org.bravibex.tm.plugin.jirasync.helpers.JiraHelper;
import org.bravibex.tm.plugin.jirasync.helpers.JiraValue;
import org.bravibex.tm.plugin.jirasync.helpers.SquashHelper;
import org.bravibex.tm.plugin.jirasync.repository.PluginRequirementDao;
import org.bravibex.tm.plugin.jirasync.service.SynchronisationEffectiveConfiguration;
import org.bravibex.tm.plugin.jirasync.service.SynchronisationEffectiveConfiguration.EffectiveMapping;
import org.bravibex.tm.plugin.jirasync.service.finder.RemoteRequirementKeys;
import org.bravibex.tm.security.UserContextHolder;
import org.bravibex.tm.service.importer.ImportMode;
import org.bravibex.tm.service.importer.ImportStatus;
import org.bravibex.tm.service.importer.LogEntry;
import org.bravibex.tm.service.internal.batchimport.FacilityImpl;
import org.bravibex.tm.service.internal.batchimport.HighLevelRequirementTarget;
import org.bravibex.tm.service.internal.batchimport.LogTrain;
import org.bravibex.tm.service.internal.batchimport.RequirementTarget;
import org.bravibex.tm.service.internal.batchimport.RequirementVersionInstruction;
import org.bravibex.tm.service.internal.batchimport.RequirementVersionTarget;
import org.bravibex.tm.service.internal.importer.ExcelRowReaderUtils;
import org.bravibex.tm.service.internal.repository.RequirementSyncExtenderDao;
import org.bravibex.tm.service.milestone.ActiveMilestoneHolder;
import org.bravibex.tm.service.plugin.PluginFinderService;
import org.bravibex.tm.service.requirement.RequirementLibraryFinderService;
import org.bravibex.tm.service.requirement.RequirementLibraryNavigationService;
import org.bravibex.tm.service.requirement.RequirementVersionManagerService;
import org.bravibex.tm.web.i18n.InternationalizationHelper;

/**
 * Synchronization importer for requirements.
 * <p>
 * Turns Jira issues into requirements, relying on the high level
 * {@link FacilityImpl importer engine} of Squash to perform batched requests.
 *
 */
@Component("squash.tm.plugin.jirasync.importer")
@Scope("prototype")
public class JiraRequirementImporter {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraRequirementImporter.class);

	/**
	 * Holds the names of every BuiltinSquashField constant. populate uses it to decide whether a
	 * mapped Squash field is set as a built-in property or collected as a custom field value.
	 */
	private static final Set<String> BUILTIN_FIELDS = new HashSet<>();

	static {
		for (BuiltinSquashField bf : BuiltinSquashField.values()) {
			BUILTIN_FIELDS.add(bf.toString());
		}
	}

	/**
	 * Compared with the server kind of the synchronisation. Only for this kind are image sources
	 * in the description rewritten to attachment URIs.
	 */
	private static final String JIRA_CLOUD_KIND = "jira.cloud";

	@Inject
	private PluginRequirementDao pluginRequirementDao;

	@Inject
	private FacilityImpl importer;

	@Inject
	private RequirementSyncExtenderDao reqsyncDao;

	@Inject
	private SquashHelper squashHelper;

	@Inject
	private JiraHelper jiraHelper;

	@Inject
	private InternationalizationHelper lang;

	@SuppressWarnings("CdiInjectionPointsInspection")
	@Inject
	private RequirementLibraryNavigationService navService;

	@SuppressWarnings("CdiInjectionPointsInspection")
	@Inject
	private RequirementVersionManagerService managService;

	@SuppressWarnings("CdiInjectionPointsInspection")
	@Inject
	private ActiveMilestoneHolder milestoneHolder;

	@PersistenceContext
	private EntityManager entityManager;

	@SuppressWarnings("CdiInjectionPointsInspection")
	@Inject
	private InternationalizationHelper inHelper;

	@SuppressWarnings("CdiInjectionPointsInspection")
	@Inject
	private RequirementLibraryNavigationService reqLibNavigationService;

	@SuppressWarnings("CdiInjectionPointsInspection")
	@Inject
	private RequirementLibraryFinderService reqFinderService;

	@Inject
	private PluginFinderService pluginFinderService;

	/**
	 * Used by updateExtender both as the extender's server and as the base of the remote browse
	 * URL.
	 */
	private BugTracker server;

	private Project project;

	private SynchronisationEffectiveConfiguration conf;

	/**
	 * Receives the keys processed in each batch and the flag raised when a mapped field fails to
	 * import.
	 */
	private ImporterState state;

	/**
	 * Captured by configure and used only to localise messages in logCriticalErrors.
	 */
	private Locale locale;

	/**
	 * Maps issue keys to existing requirement references. It is rebuilt at the start of every
	 * importJiraTickets call, so knows() and path selection reflect only the current batch.
	 */
	private Map<String, RequirementReference> knownRequirementPaths;
	/**
	 * Filled alongside the path cache for the same keys, scoped by the project id.
	 */
	private Map<Long, Set<Long>> versionAndMilestoneIds;

	public void setServer(BugTracker server) {
		this.server = server;
	}

	public void setProject(Project p) {
		this.project = p;
	}

	public void setState(ImporterState state) {
		this.state = state;
	}

	public void setConfiguration(SynchronisationEffectiveConfiguration conf) {
		this.conf = conf;
	}

	/**
	 * Must run after setProject and setConfiguration, because it reads both. It captures the
	 * locale of the calling thread for later logging.
	 */
	public void configure() {
		locale = LocaleContextHolder.getLocale();
		squashHelper.initForProject(project, conf.getValueMappings());
	}

	/**
	 * Issues whose key is cached and whose synchronisation is enabled are updated; all others are
	 * created. Instructions with a fatal error are left out of both the post-processing list and
	 * the returned map. The state still records every key listed for update, including those that
	 * failed.
	 */
	public Map<Issue, RequirementVersionInstruction> importJiraTickets(
			Iterable<Issue> jiraIssues,
			JiraRemoteSynchronisation jiraRemoteSynchronisation, RemoteRequirementKeys desynchronisedIssueKeys,
			Map<String, String> issuesDescription) {

		// Only the keys to update are cached. An issue missing from that list is never known, so
		// it always goes down the create path.
		List<String> keys = new ArrayList<>(desynchronisedIssueKeys.getToUpdate());
		boolean isJiraCloudServer = JIRA_CLOUD_KIND.equals(jiraRemoteSynchronisation.getServer().getKind());

		List<RequirementVersionInstruction> instructions = new ArrayList<>(keys.size());

		// we cache that before processing so that we dont have to hit the database for
		// each issue of the batch.
		cacheKnownRequirementsData(new HashSet<>(keys), jiraRemoteSynchronisation.getRemoteSynchronisation());

		Map<Issue, RequirementVersionInstruction> squashReqs = new HashMap<>();
		for (Issue issue : jiraIssues) {

			// A null attachment list becomes an empty one, so the description then gets no links
			// and only the single-space separator.
			Iterable<Attachment> att = issue.getAttachments() != null? issue.getAttachments() : new ArrayList<>();
			String htmlDescription = buildHtmlDescription(isJiraCloudServer, att,
					issuesDescription.get(issue.getKey()));

			RequirementVersionInstruction instruction;
			// With synchronisation disabled, a known key is still sent to create. Its path then
			// comes from the cache, because createInstruction also checks knows().
			if (knows(issue.getKey()) && jiraRemoteSynchronisation.isSynchronisationEnable()) {
				instruction = updateRequirement(issue, jiraRemoteSynchronisation, htmlDescription);
			} else {
				instruction = createRequirement(issue, jiraRemoteSynchronisation, htmlDescription);
			}
			if (!instruction.isFatalError()) {
				instructions.add(instruction);
				squashReqs.put(issue, instruction);
			}
		}

		// Runs once after the loop, so the facility post-processes the whole batch together before
		// audit events are written.
		postProcess(instructions);
		state.addProcessedReqs(keys);
		return squashReqs;
	}

	/**
	 * Appends an attachment section to the description. For example, with attachments a.png and
	 * b.pdf the result is the description, then "<br/>", the localised label and ":  ", then the
	 * two anchors joined by ",". With no attachments it is the description followed by a single
	 * space.
	 */
	private String buildHtmlDescription(boolean isJiraCloudServer, Iterable<Attachment> att, String issueDescription) {

		ArrayList<String> nameAndUrl = new ArrayList<>(); // Used for installed Jira and cloud jira
		Map<String, String> imageURIByJiraImageIdMap = new HashMap<>(); // Used for cloud jira

		for (Attachment attachment : att) {
			appendDescriptionAttachmentLinkTags(isJiraCloudServer, nameAndUrl, imageURIByJiraImageIdMap, attachment);
		}

		String msg = buildDescriptionAttachmentMessage(nameAndUrl);

		if (isJiraCloudServer) {
			// On cloud servers, the image sources inside the description are replaced before the
			// attachment list is appended.
			issueDescription = appendSourceInTheImagesOfIssueDescription(imageURIByJiraImageIdMap, issueDescription);
		}

		String descriptionWithAttachments = msg + String.join(",", nameAndUrl);
		return issueDescription + descriptionWithAttachments;
	}

	private String buildDescriptionAttachmentMessage(ArrayList<String> nameAndUrl) { // NOSONAR
		String msg;
		if (nameAndUrl.isEmpty()) {
			msg = " ";
		} else {
			// Reads the thread's current locale at call time, not the locale field set by
			// configure.
			msg = "<br/>" + inHelper.internationalize("henix.jirasync.label.Attachments", LocaleContextHolder.getLocale())
					+ ":  ";
		}
		return msg;
	}

	private void appendDescriptionAttachmentLinkTags(boolean isJiraCloudServer, ArrayList<String> nameAndUrl,
			Map<String, String> imageURIByJiraImageIdMap, Attachment attachment) {

		// Only image attachments from a cloud server are recorded for source rewriting. Every
		// attachment, images included, still gets a link below.
		if (isAttachmentImageFromJiraCloud(isJiraCloudServer, attachment)) {
			String imageURI = attachment.getContentUri().toString();
			// Will be used to map jira cloud image ID to jira cloud image URI
			imageURIByJiraImageIdMap.put(extractImageIdFromURI(imageURI), imageURI);
		}
		String name = attachment.getFilename();
		URI url = attachment.getContentUri();
		String element = "<a href='" + url + "' target='_blank'>" + name + "</a>";
		nameAndUrl.add(element);
	}

	/**
	 * For each img tag, any recorded image id found inside its src replaces the src with the full
	 * attachment URI. If several ids match, the last one iterated wins. Jsoup wraps the parsed
	 * fragment in a full document, so the returned HTML includes html, head and body elements.
	 */
	private String appendSourceInTheImagesOfIssueDescription(Map<String, String> imageURIByJiraImageIdMap,
			String issueDescription) {
		Set<String> imageIds = imageURIByJiraImageIdMap.keySet();
		Document document = Jsoup.parse(issueDescription);
		Elements elements = document.select("img");
		elements.forEach(element -> {
			String imageSrc = element.attr("src");
			imageIds.forEach(imageId -> {
				if (imageSrc.contains(imageId)) {
					element.attr("src", imageURIByJiraImageIdMap.get(imageId));
				}
			});
		});
		return document.html();
	}

	private boolean isAttachmentImageFromJiraCloud(boolean isJiraCloudServer, Attachment attachment) {
		// Matches any MIME type containing "image", such as "image/png", and only when the server
		// is a cloud one.
		if (attachment.getMimeType().contains("image") && isJiraCloudServer) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes the last path segment as the id. For example, ".../attachment/content/10042" gives
	 * "10042", and that string is then searched for inside img sources.
	 */
	private String extractImageIdFromURI(String imageURI) {
		String[] split = imageURI.split("/");
		return split[split.length - 1];
	}

	/**
	 * On success with synchronisation enabled, a new sync extender is filled from the issue,
	 * linked both ways with the requirement, and persisted. Critical errors are only traced, and
	 * the instruction is returned in every case.
	 */
	private RequirementVersionInstruction createRequirement(
			Issue issue, JiraRemoteSynchronisation jiraRemoteSynchronisation,
			String htmlDescription) {

		RequirementVersionInstruction instruction = createInstruction(issue, jiraRemoteSynchronisation, htmlDescription);
		instruction.setMode(ImportMode.CREATE);

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("attempting to create requirement version '"
					+ ((RequirementVersionTarget) instruction.getTarget()).getPath() + "'");
		}

		LogTrain logs = importer.createRequirementVersion(instruction);

		if (!logs.hasCriticalErrors()) {
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("import went with no critical errors " + logs.getEntries().size());
			}

			if (jiraRemoteSynchronisation.isSynchronisationEnable()) {
				Requirement req = instruction.getRequirementVersion().getRequirement();
				RequirementSyncExtender extender = new RequirementSyncExtender();
				updateExtender(extender, issue, jiraRemoteSynchronisation);
				// A freshly created requirement must not already carry an extender. Finding one
				// stops the whole batch with an exception.
				if (req.getSyncExtender() != null) {
					throw new IllegalArgumentException("this was supposed to be a new requirement !");
				}
				req.setSyncExtender(extender);
				extender.setRequirement(req);
				entityManager.persist(extender);
			}
		} else {
			logCriticalErrors(logs);
		}

		return instruction;
	}

	private RequirementVersionInstruction updateRequirement(
			Issue issue, JiraRemoteSynchronisation jiraRemoteSynchronisation, String htmlDescription) {

		// The update reuses the same instruction building as create, including version number 1.
		// The cached path points it at the existing requirement.
		RequirementVersionInstruction instruction = createInstruction(issue, jiraRemoteSynchronisation, htmlDescription);
		instruction.setMode(ImportMode.UPDATE);

		// Must run before the facility update so that the current version's milestone labels are
		// carried over instead of being replaced.
		addExistingMilestonesInInstruction(instruction);

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("attempting to update requirement version '"
					+ ((RequirementVersionTarget) instruction.getTarget()).getPath() + "' with new data");
		}

		LogTrain logs = importer.updateRequirementVersion(instruction);

		if (!logs.hasCriticalErrors()) {
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("import went with no critical errors " + logs.getEntries().size());
			}
			// The existing extender is looked up by issue key and synchronisation id, then
			// refreshed in place with the latest remote data.
			RequirementSyncExtender extender = reqsyncDao.retrieveByRemoteKeyAndSyncId(issue.getKey(),
					jiraRemoteSynchronisation.getId());
			updateExtender(extender, issue, jiraRemoteSynchronisation);
		} else {
			logCriticalErrors(logs);
		}

		return instruction;
	}

	/**
	 * Keeps the milestones already bound to the current version of the existing requirement.
	 */
	@SuppressWarnings("unchecked")
	private void addExistingMilestonesInInstruction(RequirementVersionInstruction instruction) {
		RequirementVersionTarget reqVersionTarget = (RequirementVersionTarget) instruction.getTarget();
		RequirementTarget reqTarget = reqVersionTarget.getRequirement();
		// The requirement is found through the remote key and synchronisation id set on the target
		// by wrapAsInstruction, and its current version supplies the milestone labels.
		Long reqId = reqFinderService.findNodeIdByRemoteKeyAndSynchronisationId(reqTarget
				.getRemoteKey(),
				reqTarget.getRemoteSynchronisationId());
		Requirement req = reqLibNavigationService.findRequirement(reqId);
		String[] existingMilestoneNames = req.getCurrentVersion().getMilestones().stream()
				.map(Milestone::getLabel)
				.toArray(String[]::new);
		instruction.setMilestones(existingMilestoneNames);
	}

	private RequirementVersionInstruction createInstruction(
			Issue issue, JiraRemoteSynchronisation jiraRemoteSynchronisation, String htmlDescription) {

		RequirementVersion version = new RequirementVersion();
		version.setVersionNumber(1);

		// The Requirement is constructed only for its effect on the version; the created object is
		// not kept here.
		new Requirement(version);

		Map<String, String> customFields = new HashMap<>();

		populate(version, customFields, issue);

		// The combined description and attachment HTML passes through escapeHTMLInsideTags before
		// it is stored on the version.
		version.getPropertySetter().setDescription(ExcelRowReaderUtils.escapeHTMLInsideTags(htmlDescription));

		String issueKey = issue.getKey();
		String path = "";

		// check jira key against known requirements
		if (knows(issueKey)) {
			path = knownRequirementPaths.get(issueKey).getRequirementPath();
		} else {
			String escapedName = version.getName().replace("/", "\\/");
			path = navService.getPathAsString(jiraRemoteSynchronisation.getTargetFolderId()) + "/" + escapedName;
		}

		return wrapAsInstruction(version, customFields, path, issue.getKey(), jiraRemoteSynchronisation,
				issue.getIssueType());
	}

	// inserts the jira issue data in the fields of the requirement version.
	// manages the custom fields registration through the custom
	// fields map.
	private void populate(RequirementVersion version, Map<String, String> cufs, Issue jiraIssue) {

		Map<String, EffectiveMapping> mapping = conf.getFieldMappings();
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("parsing issue '" + jiraIssue.getKey() + "'");
		}

		for (Map.Entry<String, EffectiveMapping> entry : mapping.entrySet()) {

			String squashField = entry.getKey();
			EffectiveMapping jiraField = entry.getValue();

			// Mappings whose Jira field does not exist are skipped and only traced. The matching
			// Squash field keeps whatever value it already had.
			if (!jiraField.invalid()) {

				JiraValue jiraValue = null;

				try {
					jiraValue = jiraHelper.getFieldValue(jiraIssue, jiraField);

					if (LOGGER.isTraceEnabled()) {
						LOGGER.trace("processing value '" + jiraValue.toString() + "' for mapped field '"
								+ jiraField.toString() + "'");
					}

					// valueOf below cannot fail for an unknown name, because the set holds exactly
					// the enum's constant names.
					if (BUILTIN_FIELDS.contains(squashField)) {

						if (LOGGER.isTraceEnabled()) {
							LOGGER.trace("setting builtin property '" + squashField + "' with value '"
									+ jiraValue.toString() + "'");
						}

						squashHelper.setBuiltinProperty(version, BuiltinSquashField.valueOf(squashField), jiraValue);
					} else {
						// Custom fields are only collected here as strings keyed by Squash field
						// name. wrapAsInstruction later adds them to the instruction.
						String strValue = squashHelper.getCustomfieldValue(squashField, jiraValue);
						cufs.put(squashField, strValue);
					}

				} catch (IllegalArgumentException ex) {
					// An IllegalArgumentException on one field flags the state and moves on to the
					// next mapping, so the issue is still imported with its other fields.
					state.setHadFailureOnFieldImport(true);
					if (LOGGER.isTraceEnabled()) {
						LOGGER.error("an error occured while settings value for field '" + squashField + "' : "
								+ ex.getMessage());
					}
				}
			} else {
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("skipping squash field " + squashField
							+ " because the corresponding jira field doesn't exist");
				}
			}
		}
	}

	private RequirementVersionInstruction wrapAsInstruction(RequirementVersion version, Map<String, String> cufs,
			String path, String key, JiraRemoteSynchronisation jiraRemoteSynchronisation, IssueType issueType) {
		// Epics that qualify get a HighLevelRequirementTarget, and every other issue gets a plain
		// RequirementTarget with the same path.
		boolean isEpicToSyncInHighLevel = checkIsEpicToSynchronizedInHighLevel(key,
				jiraRemoteSynchronisation.getId(), issueType);
		RequirementTarget reqTarget = isEpicToSyncInHighLevel ? new HighLevelRequirementTarget(path)
				: new RequirementTarget(path);

		// The remote key and synchronisation id on the target let
		// addExistingMilestonesInInstruction find the existing requirement during updates.
		reqTarget.setRemoteKey(key);
		reqTarget.setRemoteSynchronisationId(jiraRemoteSynchronisation.getId());
		RequirementVersionTarget versionTarget = new RequirementVersionTarget(reqTarget, null);
		RequirementVersionInstruction instr = new RequirementVersionInstruction(versionTarget, version);
		versionTarget.setVersion(1);
		for (Map.Entry<String, String> cuf : cufs.entrySet()) {
			instr.addCustomField(cuf.getKey(), cuf.getValue());
		}
		return instr;
	}

	/**
	 * Returns true only when the issue type name is one of the epic types and either the premium
	 * plugin is installed or this key is already a high-level requirement in the synchronisation.
	 * For example, an epic with no premium plugin but an existing high-level requirement stays
	 * high level.
	 */
	private boolean checkIsEpicToSynchronizedInHighLevel(String key, long remoteSynchronisationId,
			IssueType issueType) {
		List<String> epicTypes = EpicIssueType.getAllEpicIssueTypes();
		boolean isJiraEpic = epicTypes.contains(issueType.getName());
		boolean isPremiumPluginInstalled = pluginFinderService.isPremiumPluginInstalled();
		boolean isHighLevelAlreadyExistInSynchro = pluginRequirementDao.isHighLevelRequirement(key,
				remoteSynchronisationId);
		if (isJiraEpic && (isPremiumPluginInstalled || isHighLevelAlreadyExistInSynchro)) {
			return true;
		}
		return false;
	}

	private void updateExtender(RequirementSyncExtender ext, Issue issue,
			JiraRemoteSynchronisation jiraRemoteSynchronisation) {
		ext.setServer(server);
		ext.setRemoteProjectId(issue.getProject().getKey());
		ext.setRemoteSynchronisation(jiraRemoteSynchronisation.getRemoteSynchronisation());
		ext.setRemoteReqId(issue.getKey());
		ext.setRemoteLastUpdated(issue.getUpdateDate().toDate());

		IssueField parent = issue.getField("parent");
		// A parent id is stored only for subtasks that carry a parent field, read from its JSON
		// "key". In every other case any previous parent id is cleared.
		if (parent != null && issue.getIssueType().isSubtask()) {
			JSONObject jsonParent = (JSONObject) parent.getValue();
			String key = jsonParent.optString("key");
			ext.setRemoteParentId(key);
		} else {
			ext.setRemoteParentId(null);
		}

		// Builds the browse URL by adding a trailing slash to the server URL if missing. For
		// example, a base ending in "/jira" gives ".../jira/browse/PRJ-12". A malformed result is
		// only logged, and the extender's URL is left unchanged.
		String url = StringUtils.appendIfMissing(server.getUrl(), "/") + "browse/" + issue.getKey();
		try {
			ext.setRemoteUrl(new URL(url));
		} catch (MalformedURLException e) {
			LOGGER.warn("could not set url correctly for issue '" + issue.getKey() + "', offending url being '" + url
					+ "'");
		}
	}

	private void postProcess(List<RequirementVersionInstruction> instructions) {
		// The facility's post-processing must finish before the audit step reads extenders and
		// version ids.
		importer.postprocess(instructions);
		processAudit(instructions);
	}

	private void processAudit(List<RequirementVersionInstruction> instructions) {
		// Flushes pending changes before the audit events are persisted and before creation events
		// are removed.
		pluginRequirementDao.flush();
		String login = UserContextHolder.getUsername();

		Set<Long> versionIds = new HashSet<>();

		for (RequirementVersionInstruction instr : instructions) {
			ImportMode mode = instr.getMode();
			RequirementVersion version = instr.getRequirementVersion();
			// A requirement created while synchronisation is disabled has no extender: it is not
			// synchronised, so it keeps its plain creation event.
			if (version.getRequirement().getSyncExtender() == null) {
				continue;
			}
			versionIds.add(version.getId());

			if (mode == ImportMode.CREATE) {
				SyncRequirementCreation evt = new SyncRequirementCreation(version, login);
				// The event source is the extender's remote URL, so created and updated
				// requirements both point back to their issue.
				evt.setSource(version.getRequirement().getSyncExtender().getRemoteUrl().toString());
				pluginRequirementDao.persist(evt);
			} else {
				SyncRequirementUpdate evt = new SyncRequirementUpdate(version, login);
				evt.setSource(version.getRequirement().getSyncExtender().getRemoteUrl().toString());
				pluginRequirementDao.persist(evt);
			}
		}

		// This runs once after the loop, for the ids of every synchronised version in the batch.
		pluginRequirementDao.removeAllCreationEvent(versionIds);
	}

	/**
	 * Reports only FAILURE entries, and only when trace logging is on. The i18n key doubles as the
	 * default text when no message is found.
	 */
	private void logCriticalErrors(LogTrain logs) {
		if (LOGGER.isTraceEnabled()) {

			LOGGER.trace("some critical errors occured when importing that requirement :");
			for (LogEntry log : logs.getEntries()) {
				if (log.getStatus() == ImportStatus.FAILURE) {
					RequirementVersionTarget target = (RequirementVersionTarget) log.getTarget();
					LOGGER.trace(target.getPath() + " : "
							+ lang.getMessage(log.getI18nError(), log.getErrorArgs(), log.getI18nError(), locale));
				}
			}
		}
	}

	private void cacheKnownRequirementsData(Set<String> keys, RemoteSynchronisation remoteSynchronisation) {
		// Both caches are queried with the same key set. Paths are scoped by the remote
		// synchronisation, and the version and milestone ids by the project id.
		knownRequirementPaths = pluginRequirementDao.findKnownRequirements(keys, remoteSynchronisation);
		versionAndMilestoneIds = pluginRequirementDao.versionAndMilestoneIdsByRemoteKeys(keys, project.getId());
	}

	/**
	 * Answers only from the cache built for the current batch, and throws before the first
	 * importJiraTickets call because the cache is still null.
	 */
	private boolean knows(String issueKey) {
		return knownRequirementPaths.containsKey(issueKey);
	}
}
