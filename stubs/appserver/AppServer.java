// Stands in for the app server (sign-in, sync, apps, tables, files, PDF export), which can't be had.
// A small HTTP server on 127.0.0.1 (com.sun.net.httpserver) that keeps its data in plain files:
//   accounts.json                      [ {email, password, userid, companyId, active, twofa, idp,
//                                         changepassword, apps:[ids], linked:[emails], token, ...} ]
//   apps.json                          { appid: {apptitle, appicon, apprank, expired} }
//   apps/<appid>.js                    app script (Config.appid / version / title / tables)
//   tables/<companyId>/<table>.json    {cols:"id:TEXT|..", rows:{id:{..}}, deleted:{id:{..}}}
//   files/<companyId>/<fileid>         content of a system.files row
// JSON goes through org.json (android-all, on the test and run class path; plain Java code, so it
// works under Robolectric and outside it). Handlers run one at a time on the server's thread.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

	private static final int MAX_ATTEMPTS = 5;
	private static final String LIBRARY_COLS = "id:TEXT|version:TEXT|title:TEXT|apptitle:TEXT|appicon:TEXT|apprank:TEXT|expired:INTEGER";
	/** account fields never sent to the client */
	private static final String[] PRIVATE_FIELDS = {"password", "twofa", "failed", "active", "apps", "idp",
			"changepassword", "passwordtoken", "recovery", "linked", "devices", "action", "gcmid"};

	private final File dir;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private long clock;

	public AppServer(File dataDir) {
		this.dir = dataDir;
	}

	/** Starts on a free loopback port (or the given one) and returns the base URL */
	public String start(int port) throws IOException {
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return baseUrl();
	}

	public String start() throws IOException {
		return start(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** args: [data folder, default stubs/appserver/data] [port, default free] */
	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/appserver/data");
		AppServer appServer = new AppServer(data);
		String url = appServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("app server " + url + " data " + data.getAbsolutePath());
	}

	// ---------------------------------------------------------------- filling (tests and tries)

	public synchronized void addAccount(JSONObject account) throws JSONException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		account.put("email", account.getString("email").toLowerCase());
		accounts.put(account);
		write(new File(dir, "accounts.json"), accounts.toString(1));
	}

	/** Stores an app script; meta holds apptitle, appicon, apprank, expired (may be null) */
	public synchronized void addApp(String appId, String script, JSONObject meta) throws JSONException {
		appId = appId.toLowerCase();
		write(new File(dir, "apps/" + appId + ".js"), script);
		JSONObject apps = readObject(new File(dir, "apps.json"));
		JSONObject entry = meta != null ? meta : new JSONObject();
		entry.put("_modified", tick());
		apps.put(appId, entry);
		write(new File(dir, "apps.json"), apps.toString(1));
	}

	/** Inserts or replaces a row (by its id) of a company's table, as if another device had synced it */
	public synchronized void putRow(String companyId, String table, JSONObject row) throws JSONException {
		JSONObject data = readTable(companyId, table);
		JSONObject copy = new JSONObject(row.toString());
		addColumns(data, copy);
		copy.put("_modified", tick());
		data.getJSONObject("rows").put(copy.getString("id"), copy);
		data.getJSONObject("deleted").remove(copy.getString("id"));
		writeTable(companyId, table, data);
	}

	/** A live row of a company's table, or null */
	public synchronized JSONObject getRow(String companyId, String table, String id) throws JSONException {
		return readTable(companyId, table).getJSONObject("rows").optJSONObject(id);
	}

	public synchronized void putFile(String companyId, String fileId, byte[] content) throws IOException {
		File file = new File(dir, "files/" + companyId + "/" + fileId);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	// ---------------------------------------------------------------- dispatch

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			boolean post = "POST".equals(ex.getRequestMethod());
			switch (path) {
				case "/v3/logon":
					if (post) json(ex, logon(new JSONObject(body)));
					else text(ex, 200, logonState(query.get("email")));
					break;
				case "/v3/password": json(ex, password(ex, new JSONObject(body))); break;
				case "/v3/logonexternal": json(ex, logonExternal(new JSONObject(body))); break;
				case "/v2/logonsso": logonSso(ex, new JSONObject(body)); break;
				case "/v2/signup": signup(ex, new JSONObject(body)); break;
				case "/v2/settings": settings(ex, new JSONObject(body)); break;
				case "/v2/register": register(ex, new JSONObject(body)); break;
				case "/v2/version": version(ex, query.get("email")); break;
				case "/v2/sync": sync(ex, new JSONObject(body)); break;
				case "/v2/getapp": getApp(ex, new JSONObject(body)); break;
				case "/v2/table": table(ex, new JSONObject(body)); break;
				case "/v2/downloadfile": downloadFile(ex, query); break;
				case "/v2/export": export(ex, body); break;
				default: text(ex, 404, "Not Found");
			}
		} catch (JSONException e) {
			text(ex, 400, "Bad Request: " + e.getMessage());
		} catch (RuntimeException e) {
			text(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- sign-in

	private String logonState(String email) throws JSONException {
		JSONObject account = findAccount("email", email == null ? "" : email.trim().toLowerCase());
		if (account == null) return "NOTFOUND";
		return account.optBoolean("active", true) ? "OK" : "INACTIVE";
	}

	private JSONObject logon(JSONObject req) throws JSONException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		JSONObject account = find(accounts, "email", req.optString("email").trim().toLowerCase());
		if (account == null) return error("NOTFOUND");
		if (!account.optBoolean("active", true)) return error("INACTIVE");
		String password = req.has("password") ? req.getString("password") : null;
		String code = req.has("twofa") ? req.getString("twofa") : null;

		if (password == null) {
			if (code != null && account.has("recovery")) {
				if (!code.equals(account.getString("recovery"))) return error("WRONGRECOVERY");
				account.remove("recovery");
				return changePasswordAction(accounts, account);
			}
			return new JSONObject().put("action", account.optString("idp", "ENTERPASSWORD"));
		}

		boolean byToken = password.startsWith("t:");
		boolean valid = byToken ? tokenAllows(accounts, password.substring(2), account)
				: password.equals(account.optString("password", null));
		if (!valid) {
			int failed = account.optInt("failed") + 1;
			account.put("failed", failed);
			if (failed >= MAX_ATTEMPTS) account.put("active", false);
			saveAccounts(accounts);
			return error("WRONGPASSWORD").put("remaining", MAX_ATTEMPTS - failed);
		}
		if (!byToken && account.has("twofa")) {
			if (code == null) return new JSONObject().put("action", "ENTERTWOFA");
			if (!code.equals(account.getString("twofa"))) return error("WRONGTWOFA");
		}
		account.put("failed", 0);
		if (account.optBoolean("changepassword")) return changePasswordAction(accounts, account);
		return session(accounts, account);
	}

	/** "t:<token>" signs in the token's own account or an account it lists as linked */
	private boolean tokenAllows(JSONArray accounts, String token, JSONObject account) throws JSONException {
		JSONObject owner = find(accounts, "token", token);
		if (owner == null || !owner.optBoolean("active", true)) return false;
		if (owner == account) return true;
		JSONArray linked = owner.optJSONArray("linked");
		for (int i = 0; linked != null && i < linked.length(); i++) {
			if (account.getString("email").equalsIgnoreCase(linked.getString(i))) return true;
		}
		return false;
	}

	private JSONObject changePasswordAction(JSONArray accounts, JSONObject account) throws JSONException {
		String token = newId(16);
		account.put("passwordtoken", token);
		saveAccounts(accounts);
		return new JSONObject().put("action", "CHANGEPASSWORD").put("token", token);
	}

	/** The account's public fields and its token (made on first sign-in) */
	private JSONObject session(JSONArray accounts, JSONObject account) throws JSONException {
		if (!account.has("token")) account.put("token", newId(24));
		saveAccounts(accounts);
		JSONObject out = new JSONObject(account.toString());
		for (String key : PRIVATE_FIELDS) out.remove(key);
		return out;
	}

	private JSONObject password(HttpExchange ex, JSONObject req) throws JSONException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		String action = req.optString("action");
		if ("forgot".equals(action)) {
			JSONObject account = find(accounts, "email", req.optString("email").trim().toLowerCase());
			if (account == null) return error("NOTFOUND");
			account.put("recovery", String.valueOf(100000 + random.nextInt(900000)));
			saveAccounts(accounts);
			return new JSONObject().put("action", "ENTERRECOVERY");
		}
		if (!"change".equals(action)) throw new JSONException("unknown action " + action);
		String token = bearer(ex);
		JSONObject account = token == null ? null : find(accounts, "token", token);
		if (account == null && token != null) account = find(accounts, "passwordtoken", token);
		if (account == null) return error("NOTFOUND");
		String current = account.optString("password", null);
		if (req.has("curpassword") && !req.getString("curpassword").equals(current)) return error("WRONGPASSWORD");
		String newPassword = req.optString("newpassword");
		if (newPassword.equals(current)) return error("SAMEPASSWORD");
		if (newPassword.length() < 6) return error("WEAKPASSWORD").put("msg", "The password needs at least 6 characters");
		account.put("password", newPassword);
		account.remove("changepassword");
		account.remove("passwordtoken");
		account.put("failed", 0);
		return session(accounts, account);
	}

	private JSONObject logonExternal(JSONObject req) throws JSONException {
		JSONObject account = findAccount("companyId", req.optString("databaseid"));
		return account != null ? new JSONObject().put("action", "ENTERPASSWORD") : error("NOTFOUND");
	}

	/** Signs in the account named by the id token's email (or preferred_username / upn) claim */
	private void logonSso(HttpExchange ex, JSONObject req) throws JSONException, IOException {
		String[] parts = req.optString("idtoken").split("\\.");
		JSONObject claims;
		try {
			claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			text(ex, 401, "Unauthorized");
			return;
		}
		String email = claims.optString("email", claims.optString("preferred_username", claims.optString("upn")));
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		JSONObject account = find(accounts, "email", email.toLowerCase());
		if (account == null || !account.optBoolean("active", true)) {
			text(ex, 401, "Unauthorized");
			return;
		}
		JSONObject out = session(accounts, account);
		// the provider as the app keeps it (its "idp" setting) for its re-check on start
		out.put("idp", "ADFS".equals(account.optString("idp")) ? "eiffage" : account.optString("idp").toLowerCase());
		json(ex, out);
	}

	private void signup(HttpExchange ex, JSONObject req) throws JSONException, IOException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		String email = req.getString("email").trim().toLowerCase();
		if (find(accounts, "email", email) != null) {
			text(ex, 409, "Conflict");
			return;
		}
		if (req.optString("password").length() < 6) {
			text(ex, 400, "The password needs at least 6 characters");
			return;
		}
		JSONObject account = new JSONObject();
		account.put("email", email);
		account.put("password", req.getString("password"));
		account.put("userid", newId(8));
		account.put("companyId", newId(8));
		account.put("username", email);
		account.put("company", req.optString("company"));
		account.put("timezone", req.optString("timezone"));
		account.put("country", req.optString("country"));
		account.put("language", req.optString("language"));
		accounts.put(account);
		json(ex, session(accounts, account));
	}

	/** action "user.new": a new user in the caller's company */
	private void settings(HttpExchange ex, JSONObject req) throws JSONException, IOException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		JSONObject caller = authorized(ex, accounts);
		if (caller == null) return;
		if (!"user.new".equals(req.optString("action"))) throw new JSONException("unknown action");
		String email = req.getString("email").trim().toLowerCase();
		if (find(accounts, "email", email) != null) {
			json(ex, 409, new JSONObject().put("error", "The user " + email + " exists already"));
			return;
		}
		JSONObject account = new JSONObject();
		account.put("email", email);
		account.put("password", req.getString("password"));
		account.put("name", req.optString("name"));
		account.put("username", email);
		account.put("type", req.optString("type"));
		account.put("userid", newId(8));
		account.put("companyId", caller.getString("companyId"));
		if (req.has("hiddenapps")) account.put("hiddenapps", req.getString("hiddenapps"));
		if (caller.has("apps")) account.put("apps", caller.getJSONArray("apps"));
		accounts.put(account);
		saveAccounts(accounts);
		json(ex, new JSONObject().put("id", account.getString("userid")));
	}

	private void register(HttpExchange ex, JSONObject req) throws JSONException, IOException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		JSONObject account = authorized(ex, accounts);
		if (account == null) return;
		JSONArray devices = account.optJSONArray("devices");
		if (devices == null) account.put("devices", devices = new JSONArray());
		devices.put(new JSONObject().put("platform", req.optString("platform")).put("devicetoken", req.optString("devicetoken")));
		saveAccounts(accounts);
		json(ex, new JSONObject());
	}

	private void version(HttpExchange ex, String email) throws JSONException, IOException {
		JSONObject account = findAccount("email", email == null ? "" : email.trim().toLowerCase());
		if (account == null || !account.optBoolean("active", true)) text(ex, 403, "Forbidden");
		else text(ex, 200, "OK");
	}

	// ---------------------------------------------------------------- sync

	private void sync(HttpExchange ex, JSONObject req) throws JSONException, IOException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		JSONObject account = authorized(ex, accounts);
		if (account == null) return;
		String company = account.getString("companyId");
		if (req.has("gcmid")) {
			account.put("gcmid", req.getString("gcmid"));
			saveAccounts(accounts);
		}
		JSONArray items = req.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			apply(company, items.getJSONObject(i));
		}

		long since = req.optLong("lastBuildDate");
		long buildDate = tick();
		JSONArray channels = new JSONArray();
		int count = 0;

		JSONArray libraries = new JSONArray();
		JSONObject apps = readObject(new File(dir, "apps.json"));
		for (String appId : userApps(account, apps)) {
			File script = new File(dir, "apps/" + appId + ".js");
			if (!script.exists()) continue;
			JSONObject meta = apps.optJSONObject(appId);
			if (meta == null) meta = new JSONObject();
			if (since > 0 && script.lastModified() <= since && meta.optLong("_modified") <= since) continue;
			String text = read(script);
			libraries.put(new JSONArray()
					.put(appId)
					.put(scriptValue(text, "version"))
					.put(scriptValue(text, "title"))
					.put(meta.optString("apptitle"))
					.put(meta.optString("appicon"))
					.put(meta.optString("apprank"))
					.put(meta.optInt("expired")));
		}
		if (libraries.length() > 0) {
			channels.put(channel("System.Library", LIBRARY_COLS, libraries, new JSONArray()));
			count += libraries.length();
		}

		File[] tables = new File(dir, "tables/" + company).listFiles();
		if (tables != null) {
			java.util.Arrays.sort(tables);
			for (File file : tables) {
				String name = file.getName().substring(0, file.getName().length() - ".json".length());
				JSONObject data = readTable(company, name);
				String[] cols = columnNames(data.getString("cols"));
				JSONArray rows = new JSONArray();
				JSONArray deleted = new JSONArray();
				JSONObject live = data.getJSONObject("rows");
				for (Iterator<String> it = live.keys(); it.hasNext(); ) {
					JSONObject row = live.getJSONObject(it.next());
					if (row.optLong("_modified") <= since) continue;
					JSONArray values = new JSONArray();
					for (String col : cols) values.put(row.has(col) ? row.get(col) : JSONObject.NULL);
					rows.put(values);
				}
				JSONObject gone = data.getJSONObject("deleted");
				for (Iterator<String> it = gone.keys(); it.hasNext(); ) {
					String id = it.next();
					if (since > 0 && gone.getJSONObject(id).optLong("_modified") > since) deleted.put(id);
				}
				if (rows.length() == 0 && deleted.length() == 0) continue;
				channels.put(channel(name, data.getString("cols"), rows, deleted));
				count += rows.length() + deleted.length();
			}
		}

		JSONObject out = new JSONObject();
		out.put("lastBuildDate", buildDate);
		out.put("count", count);
		if (account.has("action")) out.put("action", account.getString("action"));
		out.put("channels", channels);
		json(ex, out);
	}

	private JSONObject channel(String title, String cols, JSONArray items, JSONArray deleted) throws JSONException {
		JSONArray names = new JSONArray();
		for (String col : columnNames(cols)) names.put(col);
		return new JSONObject().put("title", title).put("description", cols).put("cols", names)
				.put("items", items).put("deleteditems", deleted);
	}

	/** Applies one outbox item: insert/upsert (no _type), UPDATE, DELETE or RESTORE */
	private void apply(String company, JSONObject item) throws JSONException {
		String table = item.getString("_table").toLowerCase();
		String type = item.optString("_type", "POST");
		String id = item.getString("id");
		JSONObject data = readTable(company, table);
		JSONObject rows = data.getJSONObject("rows");
		JSONObject deleted = data.getJSONObject("deleted");
		JSONObject fields = new JSONObject(item.toString());
		fields.remove("_table");
		fields.remove("_type");
		Object content = fields.remove("content");

		switch (type) {
			case "POST": {
				JSONObject row = rows.optJSONObject(id);
				if (row == null) row = new JSONObject();
				merge(row, fields);
				if ("system.files".equals(table) && content instanceof String) saveContent(company, id, (String) content);
				addColumns(data, row);
				row.put("_modified", tick());
				rows.put(id, row);
				deleted.remove(id);
				break;
			}
			case "UPDATE": {
				JSONObject row = rows.optJSONObject(id);
				if (row == null) return;
				merge(row, fields);
				addColumns(data, row);
				row.put("_modified", tick());
				break;
			}
			case "DELETE": {
				Object row = rows.remove(id);
				if (row == null) return;
				((JSONObject) row).put("_modified", tick());
				deleted.put(id, row);
				break;
			}
			case "RESTORE": {
				Object row = deleted.remove(id);
				if (row == null) return;
				((JSONObject) row).put("_modified", tick());
				rows.put(id, row);
				break;
			}
			default:
				return;
		}
		writeTable(company, table, data);
	}

	/** Base64 content, or DUPLICATE:<fileid> to copy another file's content */
	private void saveContent(String company, String id, String content) {
		try {
			byte[] bytes;
			if (content.startsWith("DUPLICATE:")) {
				File source = new File(dir, "files/" + company + "/" + content.substring("DUPLICATE:".length()));
				if (!source.exists()) return;
				bytes = Files.readAllBytes(source.toPath());
			} else {
				bytes = Base64.getMimeDecoder().decode(content);
			}
			putFile(company, id, bytes);
		} catch (IOException | IllegalArgumentException e) {
			e.getMessage();
		}
	}

	// ---------------------------------------------------------------- apps, tables, files, export

	private void getApp(HttpExchange ex, JSONObject req) throws JSONException, IOException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		JSONObject account = authorized(ex, accounts);
		if (account == null) return;
		String appId = req.getString("appid").toLowerCase();
		File script = new File(dir, "apps/" + appId + ".js");
		if (!userApps(account, readObject(new File(dir, "apps.json"))).contains(appId) || !script.exists()) {
			text(ex, 404, "Not Found");
			return;
		}
		send(ex, 200, "application/javascript; charset=utf-8", Files.readAllBytes(script.toPath()), null);
	}

	/** Rows of a table (archived ones for flag 2) matching "col = 'value' AND ..." */
	private void table(HttpExchange ex, JSONObject req) throws JSONException, IOException {
		JSONArray accounts = readArray(new File(dir, "accounts.json"));
		JSONObject account = authorized(ex, accounts);
		if (account == null) return;
		String table = req.getString("table").toLowerCase();
		if (table.indexOf('.') < 0) table = table.replace('_', '.');
		Map<String, String> where = parseWhere(req.optString("where"));
		if (where == null) {
			text(ex, 400, "Unsupported where clause");
			return;
		}
		JSONObject data = readTable(account.getString("companyId"), table);
		JSONObject source = data.getJSONObject("2".equals(req.optString("flag")) ? "deleted" : "rows");
		String columns = req.optString("columns").trim();
		String[] cols = columns.isEmpty() ? columnNames(data.getString("cols")) : columns.split("\\s*,\\s*");
		int limit = req.optInt("limit", 500);
		JSONArray out = new JSONArray();
		for (Iterator<String> it = source.keys(); it.hasNext() && out.length() < limit; ) {
			JSONObject row = source.getJSONObject(it.next());
			boolean match = true;
			for (Map.Entry<String, String> e : where.entrySet()) {
				if (!e.getValue().equals(row.optString(e.getKey(), null))) match = false;
			}
			if (!match) continue;
			JSONObject picked = new JSONObject();
			for (String col : cols) picked.put(col, row.has(col) ? row.get(col) : JSONObject.NULL);
			out.put(picked);
		}
		json(ex, out);
	}

	private void downloadFile(HttpExchange ex, Map<String, String> query) throws JSONException, IOException {
		JSONObject account = findAccount("token", query.get("auth"));
		if (account == null || query.get("auth") == null) {
			text(ex, 403, "Forbidden");
			return;
		}
		String company = account.getString("companyId");
		String id = query.get("id");
		JSONObject row = id == null ? null : readTable(company, "system.files").getJSONObject("rows").optJSONObject(id);
		File file = new File(dir, "files/" + company + "/" + id);
		if (row == null || !file.exists()) {
			text(ex, 404, "Not Found");
			return;
		}
		String name = row.optString("name");
		if (name.isEmpty()) name = id;
		send(ex, 200, row.optString("mime", "application/octet-stream"), Files.readAllBytes(file.toPath()),
				"attachment; filename=\"" + name.replace("\"", "") + "\"");
	}

	/** A PDF of the posted HTML's text */
	private void export(HttpExchange ex, String html) throws IOException {
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</h\\d>|</tr>|</li>", "\n")
				.replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		send(ex, 200, "application/pdf", pdf(text), "attachment; filename=\"export.pdf\"");
	}

	private static byte[] pdf(String text) {
		List<String> lines = new ArrayList<>();
		for (String line : text.split("\n")) {
			line = line.trim();
			while (line.length() > 90) {
				lines.add(line.substring(0, 90));
				line = line.substring(90);
			}
			lines.add(line);
		}
		int perPage = 50;
		int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int p = 0; p < pages; p++) {
			StringBuilder content = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
			for (int i = p * perPage; i < Math.min(lines.size(), (p + 1) * perPage); i++) {
				StringBuilder escaped = new StringBuilder();
				for (char c : lines.get(i).toCharArray()) {
					if (c == '(' || c == ')' || c == '\\') escaped.append('\\');
					escaped.append(c < 32 || c > 126 ? '?' : c);
				}
				content.append("(").append(escaped).append(") Tj T*\n");
			}
			content.append("ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * p) + " 0 R >>");
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	// ---------------------------------------------------------------- data files

	private JSONObject readTable(String company, String table) throws JSONException {
		JSONObject data = readObject(new File(dir, "tables/" + company + "/" + table + ".json"));
		if (!data.has("cols")) data.put("cols", "id:TEXT");
		if (!data.has("rows")) data.put("rows", new JSONObject());
		if (!data.has("deleted")) data.put("deleted", new JSONObject());
		return data;
	}

	private void writeTable(String company, String table, JSONObject data) throws JSONException {
		write(new File(dir, "tables/" + company + "/" + table + ".json"), data.toString(1));
	}

	/** Adds the row's new fields to the table's columns (INTEGER for whole numbers, REAL, else TEXT) */
	private static void addColumns(JSONObject data, JSONObject row) throws JSONException {
		StringBuilder cols = new StringBuilder(data.getString("cols"));
		List<String> known = java.util.Arrays.asList(columnNames(cols.toString()));
		for (Iterator<String> it = row.keys(); it.hasNext(); ) {
			String key = it.next();
			if (key.startsWith("_") || known.contains(key)) continue;
			Object value = row.get(key);
			String type = value instanceof Integer || value instanceof Long ? "INTEGER" : value instanceof Number ? "REAL" : "TEXT";
			cols.append("|").append(key).append(":").append(type);
		}
		data.put("cols", cols.toString());
	}

	private static String[] columnNames(String cols) {
		String[] defs = cols.split("\\|");
		String[] names = new String[defs.length];
		for (int i = 0; i < defs.length; i++) names[i] = defs[i].split(":")[0];
		return names;
	}

	private static void merge(JSONObject row, JSONObject fields) throws JSONException {
		for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
			String key = it.next();
			row.put(key, fields.get(key));
		}
	}

	/** The account's apps ("apps" list), or every app when it has none */
	private List<String> userApps(JSONObject account, JSONObject apps) throws JSONException {
		List<String> ids = new ArrayList<>();
		JSONArray list = account.optJSONArray("apps");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) ids.add(list.getString(i).toLowerCase());
		} else {
			for (Iterator<String> it = apps.keys(); it.hasNext(); ) ids.add(it.next());
		}
		return ids;
	}

	/** Config.<name> = "value" in an app script */
	private static String scriptValue(String script, String name) {
		Matcher m = Pattern.compile("Config\\." + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(script);
		return m.find() ? m.group(1) : "";
	}

	/** "a = 'x' AND b = 2" as a map; null if the clause has another form */
	private static Map<String, String> parseWhere(String where) {
		Map<String, String> out = new HashMap<>();
		if (where == null || where.trim().isEmpty() || "null".equals(where)) return out;
		Pattern cond = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|([\\w.+-]+))\\s*");
		for (String part : where.split("(?i)\\s+AND\\s+")) {
			Matcher m = cond.matcher(part);
			if (!m.matches()) return null;
			out.put(m.group(1), m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3));
		}
		return out;
	}

	private JSONObject authorized(HttpExchange ex, JSONArray accounts) throws JSONException, IOException {
		String token = bearer(ex);
		JSONObject account = token == null ? null : find(accounts, "token", token);
		if (account == null || !account.optBoolean("active", true)) {
			text(ex, 403, "Forbidden");
			return null;
		}
		return account;
	}

	private static String bearer(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
	}

	private JSONObject findAccount(String key, String value) throws JSONException {
		return find(readArray(new File(dir, "accounts.json")), key, value);
	}

	private static JSONObject find(JSONArray accounts, String key, String value) throws JSONException {
		if (value == null) return null;
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (value.equals(account.optString(key, null))) return account;
		}
		return null;
	}

	private void saveAccounts(JSONArray accounts) throws JSONException {
		write(new File(dir, "accounts.json"), accounts.toString(1));
	}

	private static JSONObject error(String code) throws JSONException {
		return new JSONObject().put("error", code);
	}

	private long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	private String newId(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	private static JSONArray readArray(File file) throws JSONException {
		String text = read(file);
		return text == null ? new JSONArray() : new JSONArray(text);
	}

	private static JSONObject readObject(File file) throws JSONException {
		String text = read(file);
		return text == null ? new JSONObject() : new JSONObject(text);
	}

	private static String read(File file) {
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void write(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> out = new HashMap<>();
		if (raw == null) return out;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return out;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, Object body) throws IOException {
		json(ex, 200, body);
	}

	private static void json(HttpExchange ex, int code, Object body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	private static void text(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String disposition) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
