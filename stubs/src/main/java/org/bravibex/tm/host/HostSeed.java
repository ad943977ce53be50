package org.bravibex.tm.host;

import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.bravibex.csp.core.bugtracker.domain.BugTracker;
import org.bravibex.tm.domain.infolist.InfoList;
import org.bravibex.tm.domain.infolist.InfoListItem;
import org.bravibex.tm.domain.project.Project;
import org.bravibex.tm.domain.requirement.RequirementVersionLinkType;
import org.bravibex.tm.domain.servers.BasicAuthenticationCredentials;
import org.bravibex.tm.domain.users.User;
import org.bravibex.tm.service.servers.StoredCredentialsManager;

/**
 * Stand-in of the host's data: the admin user, one project with the default requirement categories, the
 * requirement link types, and two servers at the Jira URL of the settings (one registered by the plug-in's kind,
 * one as a cloud instance), both with the application's credentials from the settings.
 */
@Component
public class HostSeed implements ApplicationRunner {

	@PersistenceContext
	private EntityManager entityManager;

	@Inject
	private StoredCredentialsManager credentialsManager;

	@Value("${jira.url}")
	private String jiraUrl;

	@Value("${jira.username}")
	private String jiraUsername;

	@Value("${jira.password}")
	private String jiraPassword;

	@Override
	@Transactional
	public void run(ApplicationArguments args) {
		entityManager.persist(new User("admin"));
		InfoList categories = new InfoList("DEF_REQ_CAT", List.of(new InfoListItem("CAT_FUNCTIONAL"),
				new InfoListItem("CAT_NON_FUNCTIONAL"), new InfoListItem("CAT_USER_STORY"), new InfoListItem("CAT_UNDEFINED")));
		entityManager.persist(categories);
		entityManager.persist(new Project("Demo", categories));
		entityManager.persist(new RequirementVersionLinkType("RELATED", "RELATED"));
		entityManager.persist(new RequirementVersionLinkType("PARENT", "CHILD"));
		entityManager.persist(new RequirementVersionLinkType("DUPLICATE", "DUPLICATE"));
		for (BugTracker server : List.of(new BugTracker("jira", jiraUrl, "jira.xsquash"), new BugTracker("jira-cloud", jiraUrl, "jira.cloud"))) {
			entityManager.persist(server);
			credentialsManager.storeAppLevelCredentials(server.getId(),
					new BasicAuthenticationCredentials(jiraUsername, jiraPassword.toCharArray()));
		}
	}
}
