/**
 * Stand-in of a Jira server for this project's runs and tests. It answers the few REST endpoints the
 * plug-in calls, computing every answer from a JSON data file that is read again at each request.
 */
package standin.jira;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oauth.signpost.OAuth;
import oauth.signpost.basic.UrlStringRequestAdapter;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.signature.HmacSha1MessageSigner;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class JiraStandIn {
	private static final Pattern ROUTE = Pattern.compile("/rest/api/2/(myself|field|search)|/rest/agile/1\\.0/board/([^/]+)/issue");
	/**
	 * Only "field = value" and "field in (...)" clauses are read here; other operators, NOT, ORDER
	 * BY and any text the pattern misses are skipped without error, whereas Jira parses the full
	 * JQL language and answers 400 to a query it cannot parse.
	 */
	private static final Pattern CLAUSE = Pattern.compile("\\b(\\w+)\\s*(=|\\bin\\b)\\s*(\"[^\"]*\"|'[^']*'|\\([^)]*\\)|[^\\s()]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern IMAGE = Pattern.compile("!([^!\\s]+)!");

	private static final class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static void main(String[] args) {
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Jira stand-in listening on http://localhost:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, Path file) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", exchange -> handle(exchange, file));
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void handle(HttpExchange exchange, Path file) throws IOException {
		int status = 200;
		String body;
		try {
			body = answer(exchange, new JSONObject(Files.readString(file))).toString();
		} catch (Exception e) {
			status = e instanceof Failure failure ? failure.status : 500;
			body = "{\"errorMessages\":[" + JSONObject.quote(e instanceof Failure ? e.getMessage() : e.toString()) + "]}";
		}
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Object answer(HttpExchange exchange, JSONObject data) throws Exception {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		HttpParameters query = OAuth.decodeForm(exchange.getRequestURI().getRawQuery());
		if (path.equals("/rest/api/2/serverInfo")) {
			return new JSONObject().put("baseUrl", base).put("deploymentType", data.optString("deploymentType"));
		}
		Matcher route = ROUTE.matcher(path);
		if (!route.matches()) {
			throw new Failure(404, "No endpoint at " + path);
		}
		String user;
		try {
			user = login(exchange, data, base);
		} catch (IllegalArgumentException badBase64) {
			user = null;
		}
		if (user == null) {
			throw new Failure(401, "You are not authenticated.");
		}
		if ("myself".equals(route.group(1))) {
			// The answer carries only the login under "name", whereas Jira's answer about the
			// current user holds many more of its properties.
			return new JSONObject().put("name", user);
		}
		if ("field".equals(route.group(1))) {
			return array(data, "fields");
		}
		String jql = Objects.requireNonNullElse(query.getFirst("jql"), "");
		if (route.group(2) != null) {
			String boardJql = object(data, "boards").optString(route.group(2), null);
			if (boardJql == null) {
				throw new Failure(404, "The board " + route.group(2) + " does not exist.");
			}
			jql = boardJql + " AND " + jql;
		}
		return search(data, query, clauses(jql, data), base);
	}

	/** The login of the authenticated user ("oauth-user" for token authentication), or null. */
	private static String login(HttpExchange exchange, JSONObject data, String base) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null) {
			return null;
		} else if (auth.startsWith("Basic ")) {
			String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8).split(":", 2);
			return pair.length == 2 && pair[1].equals(object(data, "users").optString(pair[0], null)) ? pair[0] : null;
		} else if (auth.startsWith("Bearer ")) {
			JSONArray tokens = array(data, "oauth2Tokens");
			for (int i = 0; i < tokens.length(); i++) {
				if (auth.substring(7).trim().equals(tokens.optString(i))) {
					return "oauth-user";
				}
			}
			return null;
		}
		JSONObject oauth1 = object(data, "oauth1");
		HttpParameters params = OAuth.oauthHeaderToParamsMap(auth);
		String signature = params.getFirst(OAuth.OAUTH_SIGNATURE, true);
		if (signature == null || !oauth1.has("consumerKey") || !oauth1.optString("consumerKey").equals(params.getFirst(OAuth.OAUTH_CONSUMER_KEY, true))
				|| !oauth1.optString("token").equals(params.getFirst(OAuth.OAUTH_TOKEN, true))) {
			return null;
		}
		params.remove(OAuth.OAUTH_SIGNATURE);
		params.remove("realm");
		params.putAll(OAuth.decodeForm(exchange.getRequestURI().getRawQuery()), true);
		HmacSha1MessageSigner signer = new HmacSha1MessageSigner();
		signer.setConsumerSecret(oauth1.optString("consumerSecret"));
		signer.setTokenSecret(oauth1.optString("tokenSecret"));
		return signature.equals(signer.sign(new UrlStringRequestAdapter(base + exchange.getRequestURI()), params)) ? "oauth-user" : null;
	}

	/** The clauses of the JQL as {field, operator, value}, saved filters replaced by their own clauses. */
	private static List<String[]> clauses(String jql, JSONObject data) throws Exception {
		List<String[]> clauses = new ArrayList<>();
		Matcher m = CLAUSE.matcher(jql);
		while (m.find()) {
			String field = m.group(1).toLowerCase();
			String value = unquote(m.group(3));
			if (field.equals("filter")) {
				String filterJql = object(data, "filters").optString(value, null);
				if (filterJql == null) {
					throw new Failure(400, "The value '" + value + "' does not exist for the field 'filter'.");
				}
				clauses.addAll(clauses(filterJql, data));
			} else {
				clauses.add(new String[] { field.equals("type") ? "issuetype" : field, m.group(2).toLowerCase(), value });
			}
		}
		return clauses;
	}

	private static String unquote(String value) {
		return value.matches("\"[^\"]*\"|'[^']*'") ? value.substring(1, value.length() - 1) : value;
	}

	private static JSONObject search(JSONObject data, HttpParameters query, List<String[]> clauses, String base) throws Exception {
		JSONArray all = array(data, "issues");
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject issue = all.getJSONObject(i);
			// Every clause must match, so an OR between clauses acts here as AND, unlike Jira.
			if (clauses.stream().allMatch(clause -> matches(issue, clause))) {
				found.add(issue);
			}
		}
		int startAt = Math.max(0, number(query, "startAt", 0));
		int maxResults = Math.max(0, Math.min(number(query, "maxResults", 50), Math.min(50, data.optInt("maxResults", 50))));
		boolean rendered = Objects.requireNonNullElse(query.getFirst("expand"), "").contains("renderedFields");
		JSONArray issues = new JSONArray();
		int from = Math.min(startAt, found.size());
		for (JSONObject issue : found.subList(from, Math.min(from + maxResults, found.size()))) {
			issues.put(complete(issue, rendered, base));
		}
		return new JSONObject().put("startAt", startAt).put("maxResults", maxResults).put("total", found.size()).put("issues", issues);
	}

	private static int number(HttpParameters query, String name, int otherwise) {
		return query.getFirst(name) == null ? otherwise : Integer.parseInt(query.getFirst(name));
	}

	private static boolean matches(JSONObject issue, String[] clause) {
		JSONObject fields = object(issue, "fields");
		String field = clause[0];
		if (field.equals("sprint") && clause[1].equals("in") && clause[2].equalsIgnoreCase("openSprints")) {
			return "active".equalsIgnoreCase(object(fields, "sprint").optString("state"));
		}
		String actual = field.equals("key") || field.equals("issuekey") ? issue.optString("key")
				: field.equals("project") ? object(fields, "project").optString("key", null)
				: text(fieldValue(fields, field));
		String values = clause[2].startsWith("(") ? clause[2].substring(1, clause[2].length() - 1) : clause[2];
		for (String value : clause[1].equals("in") ? values.split(",") : new String[] { values }) {
			if (actual != null && actual.equalsIgnoreCase(unquote(value.trim()))) {
				return true;
			}
		}
		return false;
	}

	private static Object fieldValue(JSONObject fields, String name) {
		for (Iterator<?> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next().toString();
			if (key.equalsIgnoreCase(name)) {
				return fields.opt(key);
			}
		}
		return null;
	}

	/** A field's value as text: a string as is, an object by its name, else value, else key. */
	private static String text(Object value) {
		if (value instanceof JSONObject object) {
			for (String key : new String[] { "name", "value", "key" }) {
				if (object.has(key)) {
					return object.optString(key);
				}
			}
			return null;
		}
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	/** The issue with the content links of its attachments and, when asked, its rendered description. */
	private static JSONObject complete(JSONObject issue, boolean rendered, String base) throws Exception {
		JSONObject fields = object(issue, "fields");
		JSONArray attachments = array(fields, "attachment");
		for (int i = 0; i < attachments.length(); i++) {
			attachments.getJSONObject(i).put("content", base + "/rest/api/2/attachment/content/" + attachments.getJSONObject(i).optString("id"));
		}
		if (rendered) {
			Object description = fields.opt("description");
			issue.put("renderedFields", new JSONObject().put("description", description instanceof String text ? render(text, attachments) : JSONObject.NULL));
		}
		return issue;
	}

	/**
	 * Only image marks, paragraphs and line breaks are turned into HTML; other wiki markup is kept
	 * as escaped text, whereas Jira renders the whole of its wiki markup.
	 */
	private static String render(String text, JSONArray attachments) {
		String withImages = IMAGE.matcher(escape(text.replace("\r\n", "\n"))).replaceAll(m -> {
			for (int i = 0; i < attachments.length(); i++) {
				JSONObject attachment = attachments.optJSONObject(i);
				if (m.group(1).equals(escape(attachment.optString("filename")))) {
					return Matcher.quoteReplacement("<img src=\"/secure/attachment/" + attachment.optString("id") + "/" + m.group(1) + "\" />");
				}
			}
			return Matcher.quoteReplacement(m.group());
		});
		StringBuilder html = new StringBuilder();
		for (String paragraph : withImages.split("\n[ \t]*\n")) {
			if (!paragraph.isBlank()) {
				html.append("<p>").append(paragraph.strip().replace("\n", "<br/>")).append("</p>");
			}
		}
		return html.toString();
	}

	private static JSONObject object(JSONObject parent, String key) {
		return Objects.requireNonNullElse(parent.optJSONObject(key), new JSONObject());
	}

	private static JSONArray array(JSONObject parent, String key) {
		return Objects.requireNonNullElse(parent.optJSONArray(key), new JSONArray());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
