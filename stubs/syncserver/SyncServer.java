/*
 * Stand-in for the app's own sync server, which can't be had: the server that
 * network/api/ApiClient talks to. A small HTTP server on the JDK's com.sun.net.httpserver that
 * keeps, in memory, accounts, each account's list items (contexts and tags), items (tasks) and
 * deletions, assigns server ids, answers what changed after the client's time and refuses calls
 * without a valid login token (HTTP 401).
 * Start: java -cp target/classes:<android-all jar> syncserver.SyncServer [port] (default 8086).
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncServer implements HttpHandler {

	/** One account's data; times are milliseconds. */
	static class Account {
		String name;
		String email;
		String password;
		final Map<String, Map<Long, JSONObject>> rows = new HashMap<String, Map<Long, JSONObject>>();
		final Map<String, Map<Long, Long>> deletions = new HashMap<String, Map<Long, Long>>();

		Account() {
			for (String kind : new String[] { "listitems", "gtditems" }) {
				rows.put(kind, new LinkedHashMap<Long, JSONObject>());
				deletions.put(kind, new LinkedHashMap<Long, Long>());
			}
		}
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private long nextId = 1;
	private long lastTime = 0;

	public SyncServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this);
	}

	public static void main(String[] args) throws IOException {
		SyncServer syncServer = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		syncServer.start();
		System.out.println("Sync server on http://localhost:" + syncServer.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			synchronized (this) {
				answer = dispatch(exchange);
			}
		} catch (HttpError e) {
			status = e.status;
			answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
		} catch (JSONException e) {
			status = 400;
			answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String dispatch(HttpExchange exchange) throws IOException, JSONException, HttpError {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		JSONObject body = method.equals("POST") ? new JSONObject(readBody(exchange.getRequestBody())) : null;

		if (method.equals("POST") && path.equals("/api/users")) {
			return register(body);
		}
		if (method.equals("POST") && path.equals("/api/login")) {
			return login(body);
		}

		Account account = tokens.get(tokenOf(exchange));
		if (account == null) {
			throw new HttpError(401, "Unauthorized");
		}
		String[] parts = path.substring("/api/".length()).split("/");
		String kind = parts[0];
		if (!account.rows.containsKey(kind)) {
			throw new HttpError(404, "Not Found");
		}
		String action = parts.length > 1 ? parts[1] : "";
		if (method.equals("GET") && action.equals("")) {
			return changes(account, kind, since(query));
		} else if (method.equals("GET") && action.equals("deleted")) {
			return deleted(account, kind, since(query));
		} else if (method.equals("POST") && action.equals("create")) {
			return create(account, kind, body.getJSONArray(kind));
		} else if (method.equals("POST") && action.equals("update")) {
			return update(account, kind, body.getJSONArray(kind));
		} else if (method.equals("POST") && action.equals("delete")) {
			return delete(account, kind, body.getJSONArray(kind));
		} else if (method.equals("POST") && action.equals("normalize") && kind.equals("gtditems")) {
			return normalize(account);
		}
		throw new HttpError(404, "Not Found");
	}

	private String register(JSONObject body) throws JSONException, HttpError {
		String name = body.optString("name", "");
		String email = body.optString("email", "");
		String password = body.optString("password", "");
		if (name.length() == 0 || email.indexOf('@') < 1 || password.length() == 0) {
			throw new HttpError(422, "Name, email and password are required");
		}
		if (accounts.containsKey(email)) {
			throw new HttpError(409, "The email is taken");
		}
		Account account = new Account();
		account.name = name;
		account.email = email;
		account.password = password;
		accounts.put(email, account);
		return new JSONObject().put("email", email).put("name", name).toString();
	}

	private String login(JSONObject body) throws JSONException, HttpError {
		Account account = accounts.get(body.optString("email", ""));
		if (account == null || !account.password.equals(body.optString("password", ""))) {
			throw new HttpError(401, "Unauthorized");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		return new JSONObject().put("token", token).toString();
	}

	private String changes(Account account, String kind, long since) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject row : account.rows.get(kind).values()) {
			if (row.getLong("updated_at") > since) {
				JSONObject item = new JSONObject(row.toString());
				item.put("updated_at_long", row.getLong("updated_at") / 1000);
				item.remove("updated_at");
				items.put(item);
			}
		}
		return new JSONObject().put(kind, items).toString();
	}

	private String deleted(Account account, String kind, long since) throws JSONException {
		JSONArray items = new JSONArray();
		for (Map.Entry<Long, Long> deletion : account.deletions.get(kind).entrySet()) {
			if (deletion.getValue() > since) {
				JSONObject id = new JSONObject().put("item_id", deletion.getKey());
				items.put(new JSONObject().put(kind, id));
			}
		}
		return new JSONObject().put(kind, items).toString();
	}

	private String create(Account account, String kind, JSONArray items) throws JSONException {
		JSONArray created = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			long id = nextId++;
			JSONObject row = toRow(kind, item, id);
			row.remove("remote_id");
			account.rows.get(kind).put(id, row);
			created.put(new JSONObject().put("item_id", id).put("remote_id", item.get("remote_id")));
		}
		return new JSONObject().put(kind, created).toString();
	}

	private String update(Account account, String kind, JSONArray items) throws JSONException {
		JSONArray updated = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			long id = item.getLong("id");
			if (account.rows.get(kind).containsKey(id)) {
				account.rows.get(kind).put(id, toRow(kind, item, id));
				updated.put(new JSONObject().put("item_id", id));
			}
		}
		return new JSONObject().put(kind, updated).toString();
	}

	private String delete(Account account, String kind, JSONArray items) throws JSONException {
		JSONArray deleted = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			long id = items.getJSONObject(i).getLong("id");
			if (account.rows.get(kind).remove(id) != null) {
				account.deletions.get(kind).put(id, now());
				deleted.put(new JSONObject().put("item_id", id));
			}
		}
		return new JSONObject().put(kind, deleted).toString();
	}

	/** Renumbers list_index 1..n within each list, keeping the order; answers the changed count. */
	private String normalize(Account account) throws JSONException {
		Map<Integer, List<JSONObject>> lists = new HashMap<Integer, List<JSONObject>>();
		for (JSONObject row : account.rows.get("gtditems").values()) {
			int listId = row.optInt("gtd_list_id", 1);
			if (!lists.containsKey(listId)) {
				lists.put(listId, new ArrayList<JSONObject>());
			}
			lists.get(listId).add(row);
		}
		int changed = 0;
		for (List<JSONObject> list : lists.values()) {
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					int byIndex = Integer.compare(a.optInt("list_index", 0), b.optInt("list_index", 0));
					return byIndex != 0 ? byIndex : Long.compare(a.optLong("id"), b.optLong("id"));
				}
			});
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).optInt("list_index", 0) != i + 1) {
					list.get(i).put("list_index", i + 1);
					changed++;
				}
			}
		}
		return new JSONObject().put("normalized", changed).toString();
	}

	/** The stored form of a posted row: its fields, the server id, the columns' defaults. */
	private JSONObject toRow(String kind, JSONObject item, long id) throws JSONException {
		JSONObject row = new JSONObject(item.toString());
		row.put("id", id);
		if (kind.equals("listitems")) {
			String[] columns = { "order_col", "has_changed", "toodledo_id" };
			for (String column : columns) {
				if (row.isNull(column)) {
					row.put(column, 0);
				}
			}
		} else if (row.isNull("listitem_ids")) {
			row.put("listitem_ids", new JSONArray());
		}
		row.put("updated_at", now());
		return row;
	}

	/** Milliseconds, strictly increasing so that no two changes share a time. */
	private long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static long since(String query) throws HttpError {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("since=")) {
					try {
						return Long.parseLong(pair.substring("since=".length()));
					} catch (NumberFormatException e) {
						throw new HttpError(400, "Bad since");
					}
				}
			}
		}
		return 0;
	}

	private static String tokenOf(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Token ")) {
			return "";
		}
		return header.substring("Token ".length());
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toString("UTF-8");
	}

	static class HttpError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
