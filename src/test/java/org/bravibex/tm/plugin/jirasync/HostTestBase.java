/*
 * Sets up the shared fixture for the REST tests: a Jira server started once, when the class loads,
 * on a temporary copy of the sample issues. Its URL reaches the Spring context as jira.url, and
 * MockMvc calls carry credentials on every request. Subclasses send requests through call and
 * change what Jira answers through editJira. restoreJira undoes those edits after each test.
 */
package org.bravibex.tm.plugin.jirasync;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;
import standin.jira.JiraStandIn;

/**
 * The host stand-in with the plug-in, as the host starts it, against a Jira stand-in that answers from a copy of
 * the sample issues. Each test runs in a transaction that is rolled back, and the copy is restored after it.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
public abstract class HostTestBase {

	protected static final String API = "/api/rest/latest";

	/**
	 * Relative to the working directory, so the tests must run from a folder where ../stubs
	 * resolves. It is only read as the source of copies.
	 */
	private static final Path SAMPLE = Path.of("../stubs/jira-issues.json");

	protected static final Path JIRA_FILE;

	private static final HttpServer JIRA;

	static {
		try {
			// A temporary copy keeps editJira's writes away from the sample. A checked IOException
			// cannot leave a static initialiser, so it is wrapped, and then loading the class
			// fails.
			JIRA_FILE = Files.createTempFile("jira-issues", ".json");
			Files.copy(SAMPLE, JIRA_FILE, REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The server is started with port 0, so jiraUrl reads the real port from the server's
		// bound address instead of assuming one.
		JIRA = JiraStandIn.start(0, JIRA_FILE);
	}

	@Inject
	protected MockMvc mvc;

	@DynamicPropertySource
	static void jiraUrl(DynamicPropertyRegistry registry) {
		// A supplier, so the URL is read only when the context resolves jira.url, after the static
		// block has started the server.
		registry.add("jira.url", HostTestBase::jiraUrl);
	}

	@AfterEach
	void restoreJira() throws IOException {
		// The test's transaction rollback does not reach this file, so without this copy an
		// editJira change would leak into later tests.
		Files.copy(SAMPLE, JIRA_FILE, REPLACE_EXISTING);
	}

	protected static String jiraUrl() {
		return "http://localhost:" + JIRA.getAddress().getPort();
	}

	/** Replaces text in what the Jira stand-in answers from. */
	protected static void editJira(String text, String replacement) throws IOException {
		// String.replace changes every occurrence and does nothing when the text is absent, so a
		// mistyped text leaves the data silently unchanged.
		Files.writeString(JIRA_FILE, Files.readString(JIRA_FILE).replace(text, replacement));
	}

	/** A request of the admin to the REST API, with a JSON body when one is given. */
	protected ResultActions call(HttpMethod method, String path, String... body) throws Exception {
		// The fixed Basic header meets the host's rule that every request is authenticated. Only
		// the first body argument is used, and a request without one still sends an empty body
		// typed as JSON.
		return mvc.perform(request(method, API + path).header("Authorization", "Basic YWRtaW46YWRtaW4=")
			.contentType(MediaType.APPLICATION_JSON).content(body.length > 0 ? body[0] : ""));
	}
}
