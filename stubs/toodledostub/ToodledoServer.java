/*
 * Stand-in for the Toodledo web service that util/ToodledoSync reaches through ToodledoApi: a small
 * HTTP server on this machine (loopback only) that keeps per-account tasks, contexts, folders and
 * task deletions in memory, assigns ids, answers "modified after" and "deleted after" queries and
 * account info from what it holds, and checks the session key: md5(md5(password) + token + appid),
 * each md5 over the UTF-8 bytes and written as lowercase hex.
 * Start: java -cp <classes>:<android-all jar> toodledostub.ToodledoServer [port] [email:password ...]
 */
package toodledostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToodledoServer implements HttpHandler {

	/** Task fields a client may write, with their values for a new task. */
	private static final Object[][] TASK_FIELDS = { { "title", "" }, { "note", "" },
			{ "tag", "" }, { "context", 0L }, { "folder", 0L }, { "parent", 0L },
			{ "duedate", 0L }, { "duetime", 0L }, { "startdate", 0L }, { "starttime", 0L },
			{ "remind", 0L }, { "repeat", "" }, { "repeatfrom", 0L }, { "status", 0L },
			{ "priority", 0L }, { "meta", "" }, { "completed", 0L } };

	private static class Account {
		String password;
		long userid;
		final LinkedHashMap<Long, JSONObject> tasks = new LinkedHashMap<Long, JSONObject>();
		final LinkedHashMap<Long, String> contexts = new LinkedHashMap<Long, String>();
		final LinkedHashMap<Long, JSONObject> folders = new LinkedHashMap<Long, JSONObject>();
		final List<long[]> deleted = new ArrayList<long[]>();
		long lastEditTask, lastEditContext, lastEditFolder, lastDeleteTask;
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1;

	/** Port 0 picks a free port. */
	public ToodledoServer(int port) throws IOException {
		// Binds only the loopback address and serves plain HTTP, whereas the real Toodledo API is
		// a public HTTPS service.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addAccount(String email, String password) {
		Account a = new Account();
		a.password = password;
		a.userid = nextId++;
		accounts.put(email, a);
	}

	public static void main(String[] args) throws IOException {
		ToodledoServer s = new ToodledoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		for (int i = 1; i < args.length; i++) {
			int colon = args[i].indexOf(':');
			s.addAccount(args[i].substring(0, colon), args[i].substring(colon + 1));
		}
		s.start();
		System.out.println("Toodledo stand-in listening on http://localhost:" + s.getPort());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String answer;
		try {
			Map<String, String> p = params(ex);
			synchronized (this) {
				answer = dispatch(ex.getRequestURI().getPath(), p);
			}
		} catch (JSONException e) {
			answer = error(0, "Bad request: " + e.getMessage());
		}
		byte[] b = answer.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private String dispatch(String path, Map<String, String> p) throws JSONException {
		if (path.equals("/account/token.php"))
			return token(p);

		String key = p.get("key");
		if (key == null || key.length() == 0)
			return error(1, "No key");
		Account a = sessions.get(key);
		if (a == null)
			return error(2, "Invalid key");
		long now = System.currentTimeMillis() / 1000;

		if (path.equals("/account/get.php")) {
			JSONObject o = new JSONObject();
			o.put("userid", String.valueOf(a.userid));
			// Always reports a non-pro account, unlike Toodledo, which reports the account's
			// actual subscription.
			o.put("pro", 0);
			o.put("lastedit_folder", a.lastEditFolder);
			o.put("lastedit_context", a.lastEditContext);
			o.put("lastedit_task", a.lastEditTask);
			o.put("lastdelete_task", a.lastDeleteTask);
			return o.toString();
		}
		if (path.equals("/tasks/get.php"))
			return getTasks(a, p);
		if (path.equals("/tasks/add.php") || path.equals("/tasks/edit.php"))
			return writeTasks(a, new JSONArray(p.get("tasks")), path.equals("/tasks/add.php"), now);
		if (path.equals("/tasks/delete.php"))
			return deleteTasks(a, new JSONArray(p.get("tasks")), now);
		if (path.equals("/tasks/deleted.php")) {
			long after = number(p.get("after"));
			JSONArray out = new JSONArray();
			for (long[] d : a.deleted)
				if (d[1] > after)
					out.put(new JSONObject().put("id", String.valueOf(d[0])).put("stamp", d[1]));
			return summary(out, out.length()).toString();
		}
		if (path.startsWith("/contexts/"))
			return contexts(a, path.substring(10), p, now);
		if (path.startsWith("/folders/"))
			return folders(a, path.substring(9), p, now);
		return error(0, "Unknown call " + path);
	}

	private String token(Map<String, String> p) throws JSONException {
		Account a = accounts.get(p.get("email"));
		if (a == null || !a.password.equals(p.get("pass")))
			return error(3, "Incorrect email or password");
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b)
			token.append(String.format("%02x", x));
		String appid = p.get("appid") == null ? "" : p.get("appid");
		sessions.put(md5(md5(a.password) + token + appid), a);
		return new JSONObject().put("token", token.toString()).toString();
	}

	/**
	 * Every matching task comes back in one reply, because the start and num paging parameters
	 * that Toodledo's tasks/get.php honours are ignored here.
	 */
	private String getTasks(Account a, Map<String, String> p) throws JSONException {
		long modafter = number(p.get("modafter"));
		String comp = p.get("comp");
		List<String> fields = Arrays.asList((p.get("fields") == null ? "" : p.get("fields")).split(","));
		JSONArray out = new JSONArray();
		for (JSONObject t : a.tasks.values()) {
			if (t.getLong("modified") <= modafter)
				continue;
			boolean done = t.getLong("completed") > 0;
			if ((comp != null && comp.equals("0") && done) || (comp != null && comp.equals("1") && !done))
				continue;
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(t.getLong("id")));
			o.put("title", t.get("title"));
			o.put("modified", t.getLong("modified"));
			o.put("completed", t.getLong("completed"));
			for (Object[] f : TASK_FIELDS)
				if (fields.contains(f[0]))
					o.put((String) f[0], t.get((String) f[0]));
			if (fields.contains("children")) {
				int children = 0;
				for (JSONObject c : a.tasks.values())
					if (c.getLong("parent") == t.getLong("id"))
						children++;
				o.put("children", children);
			}
			out.put(o);
		}
		return summary(out, a.tasks.size()).toString();
	}

	/** Adds (ids assigned here, "ref" echoed) or edits tasks; the changed task moves to the end. */
	private String writeTasks(Account a, JSONArray in, boolean add, long now) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject src = in.getJSONObject(i);
			JSONObject t;
			if (add) {
				if (src.optString("title").trim().length() == 0) {
					out.put(new JSONObject().put("errorCode", 5).put("errorDesc", "Blank title")
							.put("ref", src.opt("ref")));
					continue;
				}
				t = new JSONObject();
				for (Object[] f : TASK_FIELDS)
					t.put((String) f[0], f[1]);
				t.put("id", nextId++);
			} else {
				t = a.tasks.remove(src.optLong("id"));
				if (t == null) {
					out.put(new JSONObject().put("errorCode", 4).put("errorDesc", "Invalid task ID")
							.put("ref", src.opt("id")));
					continue;
				}
			}
			for (Object[] f : TASK_FIELDS)
				if (src.has((String) f[0]))
					t.put((String) f[0], f[1] instanceof String ? src.getString((String) f[0])
							: src.getLong((String) f[0]));
			t.put("modified", now);
			a.tasks.put(t.getLong("id"), t);
			a.lastEditTask = now;
			JSONObject o = new JSONObject().put("id", String.valueOf(t.getLong("id")))
					.put("title", t.get("title")).put("modified", now)
					.put("completed", t.getLong("completed"));
			if (src.has("ref"))
				o.put("ref", src.get("ref"));
			out.put(o);
		}
		return out.toString();
	}

	private String deleteTasks(Account a, JSONArray ids, long now) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			long id = number(ids.getString(i));
			if (a.tasks.remove(id) == null) {
				out.put(new JSONObject().put("errorCode", 4).put("errorDesc", "Invalid task ID")
						.put("ref", String.valueOf(id)));
				continue;
			}
			a.deleted.add(new long[] { id, now });
			a.lastDeleteTask = now;
			out.put(new JSONObject().put("id", String.valueOf(id)));
		}
		return out.toString();
	}

	private String contexts(Account a, String call, Map<String, String> p, long now)
			throws JSONException {
		if (call.equals("get.php")) {
			JSONArray out = new JSONArray();
			for (Map.Entry<Long, String> e : a.contexts.entrySet())
				out.put(new JSONObject().put("id", String.valueOf(e.getKey())).put("name", e.getValue()));
			return out.toString();
		}
		long id = number(p.get("id"));
		String name = p.get("name") == null ? "" : p.get("name").trim();
		if (call.equals("delete.php")) {
			if (a.contexts.remove(id) == null)
				return error(4, "Invalid context ID");
			for (JSONObject t : a.tasks.values())
				if (t.getLong("context") == id)
					t.put("context", 0L);
			a.lastEditContext = now;
			return new JSONObject().put("deleted", String.valueOf(id)).toString();
		}
		if (call.equals("edit.php") && !a.contexts.containsKey(id))
			return error(4, "Invalid context ID");
		if (name.length() == 0 || (a.contexts.containsValue(name) && !name.equals(a.contexts.get(id))))
			return error(5, "Blank or duplicate context name");
		if (call.equals("add.php"))
			id = nextId++;
		else if (!call.equals("edit.php"))
			return error(0, "Unknown call " + call);
		a.contexts.put(id, name);
		a.lastEditContext = now;
		return new JSONArray().put(new JSONObject().put("id", String.valueOf(id)).put("name", name))
				.toString();
	}

	private String folders(Account a, String call, Map<String, String> p, long now)
			throws JSONException {
		if (call.equals("get.php"))
			return new JSONArray(a.folders.values()).toString();
		long id = number(p.get("id"));
		String name = p.get("name") == null ? "" : p.get("name").trim();
		JSONObject f = a.folders.get(id);
		if (call.equals("delete.php")) {
			if (a.folders.remove(id) == null)
				return error(4, "Invalid folder ID");
			for (JSONObject t : a.tasks.values())
				if (t.getLong("folder") == id)
					t.put("folder", 0L);
			a.lastEditFolder = now;
			return new JSONObject().put("deleted", String.valueOf(id)).toString();
		}
		if (call.equals("edit.php") && f == null)
			return error(4, "Invalid folder ID");
		for (JSONObject o : a.folders.values())
			if (o.getString("name").equals(name) && o != f)
				return error(5, "Duplicate folder name");
		if (call.equals("add.php")) {
			if (name.length() == 0)
				return error(5, "Blank folder name");
			id = nextId++;
			f = new JSONObject().put("id", String.valueOf(id)).put("name", name).put("private", 0)
					.put("archived", 0).put("ord", a.folders.size() + 1);
			a.folders.put(id, f);
		} else if (call.equals("edit.php")) {
			if (name.length() > 0)
				f.put("name", name);
			if (p.get("archived") != null)
				f.put("archived", number(p.get("archived")));
		} else {
			return error(0, "Unknown call " + call);
		}
		a.lastEditFolder = now;
		return new JSONArray().put(f).toString();
	}

	// helpers

	private static JSONArray summary(JSONArray rows, int total) throws JSONException {
		JSONArray out = new JSONArray();
		out.put(new JSONObject().put("num", rows.length()).put("total", total));
		for (int i = 0; i < rows.length(); i++)
			out.put(rows.get(i));
		return out;
	}

	private static String error(int code, String desc) {
		try {
			return new JSONObject().put("errorCode", code).put("errorDesc", desc).toString();
		} catch (JSONException e) {
			return "{\"errorCode\":" + code + "}";
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", x));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long number(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Query string and url-encoded form body, the body winning. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		parse(buf.toString("UTF-8"), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
