/*
 * Sends each call as one HTTP request built by request and returns the raw response text, leaving
 * all parsing to callers except login. Two pieces of state shape requests: the token from
 * saveToken, added as an Authorization header once non-empty, and the since value from setSince,
 * placed URL-encoded into the query of the change and deletion fetches. Failures surface as
 * RequestException, or as IllegalStateException for the methods routed through uncheckedRequest.
 */
package com.telvelin.everytask.network.api;

import android.content.Context;

import com.telvelin.everytask.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the app's own sync server: JSON bodies over HTTP. The server's address is the
 * system property everytask.sync.url, else the string resource sync_server_url.
 * Calls that SyncEngine makes without a RequestException clause throw an IllegalStateException.
 */
public class ApiClient {

	private Context context;
	/**
	 * Empty until saveToken, so login and register before it go out without an Authorization
	 * header.
	 */
	private String authToken = "";
	/**
	 * Starts at "0", so fetches before setSince ask for everything.
	 */
	private String since = "0";

	public ApiClient(Context context) {
		this.context = context;
	}

	/** Keeps the token that login returned; it is sent with every later call. */
	public void saveToken(String token) {
		this.authToken = token;
	}

	/** Keeps the last sync time (milliseconds): the get calls ask for what changed after it. */
	public void setSince(String since) {
		this.since = since;
	}

	public String login(String email, String password) throws RequestException {
		try {
			JSONObject body = new JSONObject();
			body.put("email", email);
			body.put("password", password);
			JSONObject result = new JSONObject(request("POST", "/api/login", body.toString()));
			// A missing token field throws JSONException, reported as RequestException with that
			// text.
			return result.getString("token");
		} catch (JSONException je) {
			throw new RequestException(je.toString());
		}
	}

	public void register(String name, String email, String password) throws RequestException {
		try {
			JSONObject body = new JSONObject();
			body.put("name", name);
			body.put("email", email);
			body.put("password", password);
			// Only success matters here; a 2xx body is read and dropped.
			request("POST", "/api/users", body.toString());
		} catch (JSONException je) {
			throw new RequestException(je.toString());
		}
	}

	public String getListChanges() throws RequestException {
		return request("GET", "/api/listitems?since=" + encode(since), null);
	}

	public String getItemChanges(boolean incremental) throws RequestException {
		// A full fetch sends since=0 whatever setSince stored, and leaves the stored value alone.
		return request("GET", "/api/gtditems?since=" + (incremental ? encode(since) : "0"), null);
	}

	public String getDeletedLists() throws RequestException {
		return request("GET", "/api/listitems/deleted?since=" + encode(since), null);
	}

	public String getDeletedItems() throws RequestException {
		return request("GET", "/api/gtditems/deleted?since=" + encode(since), null);
	}

	public String createListSet(String data) throws RequestException {
		return request("POST", "/api/listitems/create", data);
	}

	public String updateListSet(String data) {
		return uncheckedRequest("/api/listitems/update", data);
	}

	public String deleteListSet(String data) throws RequestException {
		return request("POST", "/api/listitems/delete", data);
	}

	public String createItemSet(String data) {
		return uncheckedRequest("/api/gtditems/create", data);
	}

	public String updateItemSet(String data) {
		return uncheckedRequest("/api/gtditems/update", data);
	}

	public String deleteItemSet(String data) throws RequestException {
		return request("POST", "/api/gtditems/delete", data);
	}

	public String normalizeListIndexes() {
		return uncheckedRequest("/api/gtditems/normalize", "{}");
	}

	private String uncheckedRequest(String path, String data) {
		try {
			return request("POST", path, data);
		} catch (RequestException re) {
			// The cause is kept, so callers can still reach the original message, e.g. "HTTP 500
			// Internal Server Error".
			throw new IllegalStateException(re.getMessage(), re);
		}
	}

	private String encode(String value) {
		try {
			// UTF-8 is a charset every Java runtime supports, so the fallback of sending the raw
			// value is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}

	private String request(String method, String path, String body) throws RequestException {
		// Read on every call, so setting the system property changes the server for the next
		// request without a new client.
		String server = System.getProperty("everytask.sync.url", context.getString(R.string.sync_server_url));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(server + path).openConnection();
			connection.setRequestMethod(method);
			// 15 seconds to connect and 60 to wait for data; either timeout surfaces as an
			// IOException and so as RequestException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Accept", "application/json");
			if (authToken != null && authToken.length() > 0) {
				connection.setRequestProperty("Authorization", "Token " + authToken);
			}
			// GET calls pass null and send no body; the POST methods pass their data, e.g. "{}"
			// for normalizeListIndexes.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status outside 200-299 throws before the body is read, e.g. 404 gives "HTTP 404
			// Not Found".
			if (status < 200 || status >= 300) {
				throw new RequestException("HTTP " + status + " " + connection.getResponseMessage());
			}
			return readAll(connection.getInputStream());
		} catch (IOException e) {
			throw new RequestException(e.toString());
		} finally {
			if (connection != null) {
				// Runs after success or failure, so no connection is left open.
				connection.disconnect();
			}
		}
	}

	private String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Collects all chunks before decoding as UTF-8, so a multi-byte character split across two
		// chunks stays intact.
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
