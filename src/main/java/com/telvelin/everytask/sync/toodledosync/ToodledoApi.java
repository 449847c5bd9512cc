/*
 * Builds each call through post, which form-encodes name/value pairs, sends them to the configured
 * server and returns the body text. Two layers sit on top: answer prepends the session key and
 * turns transport failures into an error object, so its callers read every failure from the text;
 * the other calls go through checked, toObject or first, which throw ToodledoAuthException for
 * transport failures and for error objects the server returns. Login runs in order: requestToken
 * stores the token, then createSession builds the SessionKey whose hash later calls send as key.
 */
package com.telvelin.everytask.sync.toodledosync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvelin.everytask.R;
import com.telvelin.everytask.hash.SessionKey;
import com.telvelin.everytask.model.ItemTitle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Toodledo web API. Every call is a form POST to the server named by the
 * com.telvelin.everytask.toodledo.server setting and answers JSON; a failed call answers an object
 * with errorCode and errorDesc. Calls after login carry the session key.
 */
public class ToodledoApi {

	private final Context context;
	/**
	 * The package name is sent as appid at login and passed to SessionKey.
	 */
	private final String appId;

	public ToodledoApi(Context c) {
		context = c;
		appId = c.getPackageName();
	}

	// session

	/**
	 * Logs in with the account's email and password and returns the session token.
	 */
	public String requestToken(String email, String password)
			throws ToodledoAuthException {
		JSONObject o = toObject(post("/account/token.php", "email", email,
				"pass", password, "appid", appId));
		// A response without a token yields "", which is still stored and returned.
		String token = o.optString("token", "");
		setSessionToken(token);
		return token;
	}

	/**
	 * Builds the session key from the password and the token of requestToken.
	 */
	public SessionKey createSession(String token, String password) {
		SessionKey key = new SessionKey(password, token, appId);
		// The hash is saved in preferences as well as carried by the returned key.
		setSessionKey(key.getHash());
		return key;
	}

	public void setSessionToken(String token) {
		// commit blocks until written, so the value is in preferences when this returns.
		prefs().edit().putString("com.telvelin.everytask.toodledo.sessiontoken", token)
				.commit();
	}

	public void setSessionKey(String key) {
		prefs().edit().putString("com.telvelin.everytask.toodledo.sessionkey", key)
				.commit();
	}

	// account

	public String getAccountInfo(SessionKey k) {
		return answer(k, "/account/get.php");
	}

	// tasks

	/**
	 * params is a list of name=value pairs separated by ';'.
	 */
	public String getTasks(SessionKey k, String params) {
		// Each pair splits at its first '=', e.g. "fields=duedate;after=0" becomes fields,
		// duedate, after, 0; a pair without '=', an empty params string included, makes substring
		// throw.
		String[] pairs = params.split(";");
		String[] args = new String[pairs.length * 2];
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			args[i * 2] = pairs[i].substring(0, eq);
			args[i * 2 + 1] = pairs[i].substring(eq + 1);
		}
		return answer(k, "/tasks/get.php", args);
	}

	public String addTasks(SessionKey k, String tasks) throws ToodledoAuthException {
		return checked(post("/tasks/add.php", "key", k.getHash(), "tasks", tasks));
	}

	public String editTasks(SessionKey k, String tasks) {
		return answer(k, "/tasks/edit.php", "tasks", tasks);
	}

	public String deleteTasks(SessionKey k, String ids) throws ToodledoAuthException {
		return checked(post("/tasks/delete.php", "key", k.getHash(), "tasks", ids));
	}

	/**
	 * Tasks deleted after the given unix time.
	 */
	public String getDeletedTasks(SessionKey k, String after)
			throws ToodledoAuthException {
		return checked(post("/tasks/deleted.php", "key", k.getHash(), "after", after));
	}

	// contexts

	public String getContexts(SessionKey k) throws ToodledoAuthException {
		return checked(post("/contexts/get.php", "key", k.getHash()));
	}

	public ItemTitle addContext(SessionKey k, String name) throws ToodledoAuthException {
		// Adds answer an array; the first object's id and name are read, and a missing id reads as
		// 0.
		JSONObject o = first(post("/contexts/add.php", "key", k.getHash(), "name", name));
		ItemTitle it = new ItemTitle();
		it.setId(o.optInt("id"));
		it.setTitle(o.optString("name"));
		return it;
	}

	public void editContext(SessionKey k, ItemTitle it) throws ToodledoAuthException {
		checked(post("/contexts/edit.php", "key", k.getHash(), "id",
				String.valueOf(it.getId()), "name", it.getTitle()));
	}

	public void deleteContext(SessionKey k, int id) throws ToodledoAuthException {
		checked(post("/contexts/delete.php", "key", k.getHash(), "id", String.valueOf(id)));
	}

	// folders

	public String getFolders(SessionKey k) throws ToodledoAuthException {
		return checked(post("/folders/get.php", "key", k.getHash()));
	}

	public int addFolder(SessionKey k, String name) throws ToodledoAuthException {
		// Returns 0 when the answer's first object has no id.
		return first(post("/folders/add.php", "key", k.getHash(), "name", name)).optInt("id");
	}

	public void editFolder(SessionKey k, String name, int id) throws ToodledoAuthException {
		checked(post("/folders/edit.php", "key", k.getHash(), "id", String.valueOf(id),
				"name", name));
	}

	public void deleteFolder(SessionKey k, int id) throws ToodledoAuthException {
		checked(post("/folders/delete.php", "key", k.getHash(), "id", String.valueOf(id)));
	}

	// transport

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private String serverUrl() {
		// Read on each call, with the string resource as default until the setting exists.
		return prefs().getString("com.telvelin.everytask.toodledo.server",
				context.getString(R.string.toodledo_server_url));
	}

	/**
	 * For the calls whose callers read failures from the answer: a transport failure answers an
	 * error object too.
	 */
	private String answer(SessionKey k, String path, String... args) {
		// key and the hash always lead, followed by the caller's pairs in order.
		String[] all = new String[args.length + 2];
		all[0] = "key";
		all[1] = k.getHash();
		System.arraycopy(args, 0, all, 2, args.length);
		try {
			return post(path, all);
		} catch (ToodledoAuthException e) {
			// errorCode 0 marks a transport failure; quote escapes the message into a valid JSON
			// string.
			return "{\"errorCode\":0,\"errorDesc\":" + JSONObject.quote(e.getMessage()) + "}";
		}
	}

	private String post(String path, String... args) throws ToodledoAuthException {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// args alternate name and value, so their count must be even; names go in as given and
			// values are URL-encoded, e.g. name and "Home Office" become name=Home+Office.
			for (int i = 0; i < args.length; i += 2) {
				if (body.length() > 0)
					body.append('&');
				body.append(args[i]).append('=').append(URLEncoder.encode(args[i + 1], "UTF-8"));
			}
			byte[] out = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Fixed-length streaming sends the exact byte count without buffering the body first.
			conn.setFixedLengthStreamingMode(out.length);
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();

			// Codes of 400 and above are read from the error stream so the server's error JSON
			// still reaches throwIfError; a null stream gives an empty answer.
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while (is != null && (n = is.read(b)) > 0)
				buf.write(b, 0, n);
			if (is != null)
				is.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			// Every IOException, including the 15 s connect and 30 s read timeouts, is reported as
			// this exception with the exception's text.
			throw new ToodledoAuthException(e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Throws the server's error, if the answer is one; otherwise returns the answer.
	 */
	private String checked(String s) throws ToodledoAuthException {
		throwIfError(s);
		return s;
	}

	private JSONObject toObject(String s) throws ToodledoAuthException {
		throwIfError(s);
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			throw new ToodledoAuthException(e.toString());
		}
	}

	private JSONObject first(String s) throws ToodledoAuthException {
		throwIfError(s);
		try {
			return new JSONArray(s).getJSONObject(0);
		} catch (JSONException e) {
			throw new ToodledoAuthException(e.toString());
		}
	}

	private void throwIfError(String s) throws ToodledoAuthException {
		// Only an object can be an error; arrays and empty text pass, so an empty answer fails
		// later in toObject or first as a parse error.
		if (!s.trim().startsWith("{"))
			return;
		try {
			JSONObject o = new JSONObject(s);
			// E.g. errorCode 2 with errorDesc "x" gives "Toodledo Error Code 2: x"; this throw is
			// not caught by the JSONException handler below.
			if (o.has("errorCode"))
				throw new ToodledoAuthException("Toodledo Error Code " + o.getInt("errorCode")
						+ ": " + o.optString("errorDesc"));
		} catch (JSONException e) {
			throw new ToodledoAuthException(e.toString());
		}
	}
}
