package org.bravibex.tm.host;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.bravibex.csp.core.bugtracker.core.BugTrackerNoCredentialsException;
import org.bravibex.csp.core.bugtracker.core.BugTrackerRemoteException;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.csp.core.bugtracker.net.AuthenticationCredentials;
import org.bravibex.csp.core.bugtracker.spi.BugTrackerConnector;
import org.bravibex.csp.core.bugtracker.spi.BugTrackerConnectorProvider;
import org.bravibex.csp.core.bugtracker.spi.DefaultOAuth2FormValues;
import org.bravibex.csp.core.bugtracker.spi.GenericServerOAuth2Conf;
import org.bravibex.csp.core.bugtracker.spi.OAuth2ConfigurationHandler;
import org.bravibex.tm.domain.event.RequirementAuditEvent;
import org.bravibex.tm.domain.milestone.Milestone;
import org.bravibex.tm.domain.requirement.Requirement;
import org.bravibex.tm.domain.requirement.RequirementSyncExtender;
import org.bravibex.tm.domain.requirement.RequirementVersion;
import org.bravibex.tm.domain.servers.Credentials;
import org.bravibex.tm.plugin.rest.core.web.RestApiController;
import org.bravibex.tm.plugin.rest.core.web.UseDefaultRestApiConfiguration;
import org.bravibex.tm.service.requirement.RequirementLibraryNavigationService;

/**
 * Stand-in of the host's own REST API, for what the plug-in works with: the bug tracker servers (credentials check
 * and OAuth2 settings, through the connector provider of the server's kind) and a project's requirements.
 */
@RestApiController
@UseDefaultRestApiConfiguration
@Transactional
public class HostRestController {

	@Inject
	private List<BugTrackerConnectorProvider> providers;

	@Inject
	private RequirementLibraryNavigationService navigationService;

	@PersistenceContext
	private EntityManager entityManager;

	@PostMapping("/bugtrackers/{id}/credentials/check")
	public Map<String, String> checkCredentials(@PathVariable("id") Long serverId, @RequestBody Credentials credentials) {
		connector(serverId).checkCredentials(credentials);
		return Map.of("result", "accepted");
	}

	@PostMapping("/bugtrackers/{id}/legacy-credentials/check")
	public Map<String, String> checkLegacyCredentials(@PathVariable("id") Long serverId, @RequestBody AuthenticationCredentials credentials) {
		connector(serverId).checkCredentials(credentials);
		return Map.of("result", "accepted");
	}

	@GetMapping("/bugtrackers/{id}/oauth2/form-defaults")
	public DefaultOAuth2FormValues oauth2FormDefaults(@PathVariable("id") Long serverId) {
		BugTracker server = entityManager.find(BugTracker.class, serverId);
		return provider(server).getOAuth2ConfigurationHandler().getDefaultValueForOauth2Form(server.getUrl());
	}

	/** The URL where a user grants the application access, for the client id; the rest of the settings are the form's defaults. */
	@GetMapping("/bugtrackers/{id}/oauth2/authorize-url")
	public Map<String, String> oauth2AuthorizeUrl(@PathVariable("id") Long serverId, @RequestParam("clientId") String clientId) {
		BugTracker server = entityManager.find(BugTracker.class, serverId);
		OAuth2ConfigurationHandler handler = provider(server).getOAuth2ConfigurationHandler();
		DefaultOAuth2FormValues defaults = handler.getDefaultValueForOauth2Form(server.getUrl());
		GenericServerOAuth2Conf conf = new GenericServerOAuth2Conf(defaults.getAuthorizationUrl(), clientId, defaults.getScope());
		StringBuilder url = new StringBuilder(conf.getAuthorizationUrl()).append("?response_type=code&client_id=").append(conf.getClientId());
		handler.appendScope(server.getUrl(), url, conf);
		return Map.of("url", url.toString());
	}

	@GetMapping("/projects/{id}/requirements")
	public List<Map<String, Object>> requirements(@PathVariable("id") Long projectId) {
		return entityManager.createQuery("select r from Requirement r where r.project.id = :projectId order by r.id", Requirement.class)
			.setParameter("projectId", projectId).getResultStream().map(this::describe).collect(Collectors.toList());
	}

	@ExceptionHandler(IllegalArgumentException.class)
	public ResponseEntity<Map<String, String>> refused(IllegalArgumentException e) {
		return error(HttpStatus.BAD_REQUEST, e);
	}

	@ExceptionHandler(BugTrackerNoCredentialsException.class)
	public ResponseEntity<Map<String, String>> noCredentials(BugTrackerNoCredentialsException e) {
		return error(HttpStatus.UNPROCESSABLE_ENTITY, e);
	}

	@ExceptionHandler(BugTrackerRemoteException.class)
	public ResponseEntity<Map<String, String>> remoteError(BugTrackerRemoteException e) {
		return error(HttpStatus.BAD_GATEWAY, e);
	}

	private static ResponseEntity<Map<String, String>> error(HttpStatus status, RuntimeException e) {
		return ResponseEntity.status(status).body(Map.of("exception", e.getClass().getSimpleName(), "message", String.valueOf(e.getMessage())));
	}

	private BugTrackerConnector connector(Long serverId) {
		BugTracker server = entityManager.find(BugTracker.class, serverId);
		return provider(server).createConnector(server);
	}

	private BugTrackerConnectorProvider provider(BugTracker server) {
		return providers.stream().filter(provider -> provider.getBugTrackerKind().equals(server.getKind())).findFirst()
			.orElseThrow(() -> new IllegalArgumentException("no connector for servers of kind " + server.getKind()));
	}

	private Map<String, Object> describe(Requirement requirement) {
		RequirementVersion version = requirement.getCurrentVersion();
		RequirementSyncExtender extender = requirement.getSyncExtender();
		Map<String, Object> description = new LinkedHashMap<>();
		description.put("id", requirement.getId());
		description.put("path", navigationService.getPathAsString(requirement.getId()));
		description.put("high_level", requirement.isHighLevel());
		description.put("reference", version.getReference());
		description.put("name", version.getName());
		description.put("criticality", version.getCriticality());
		description.put("status", version.getStatus());
		description.put("category", version.getCategory() == null ? null : version.getCategory().getCode());
		description.put("description", version.getDescription());
		description.put("custom_fields", version.getCustomFields());
		description.put("milestones", version.getMilestones().stream().map(Milestone::getLabel).collect(Collectors.toList()));
		description.put("remote_key", extender == null ? null : extender.getRemoteReqId());
		description.put("remote_parent_key", extender == null ? null : extender.getRemoteParentId());
		description.put("events", entityManager.createQuery("select e from RequirementAuditEvent e where e.version = :version order by e.id",
				RequirementAuditEvent.class).setParameter("version", version).getResultStream()
			.map(event -> event.getClass().getSimpleName() + " " + event.getSource()).collect(Collectors.toList()));
		return description;
	}
}
