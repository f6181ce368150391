/*
 * Talks to each forum module's server. Every call builds a URL from the module's url and a path,
 * sends the in-memory session cookie when one is set, and parses the JSON answer. loadForumConfig
 * and loadUser write their results straight into the shared ForumModule objects. The other calls
 * wrap the answer in a ServiceResult whose data is filled only on success.
 */
package com.wellaren.service.forum;

import android.text.TextUtils;

import com.wellaren.common.service.ServiceResult;
import com.wellaren.context.DisplayModes.ProfileDisplayMode;
import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumPost;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.util.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/**
 * The client of the forum server at each module's URL: JSON over HTTP, the session kept in a
 * cookie. Every answer carries "success", and "data" or the server's "message".
 */
public final class ForumManager {
	/**
	 * One cookie serves all modules: every request to any module sends it.
	 */
	public String cookie;
	public String settings;

	private final List<ForumModule> modules;

	public ForumManager(List<ForumModule> modules) {
		this.modules = modules;
	}

	/**
	 * A linear search by id that returns null when no module has it, so every method here needs an
	 * id taken from the settings.
	 */
	public ForumModule getModule(long id) {
		for (ForumModule module : modules) {
			if (module.id == id) {
				return module;
			}
		}
		return null;
	}

	public boolean hasCookie() {
		return !TextUtils.isEmpty(cookie);
	}

	public void setCookie(String cookie, String settings) {
		this.cookie = cookie;
		this.settings = settings;
	}

	public void loadForumConfig(long id) throws IOException, JSONException {
		// Throws JSONException when the answer has no data object, as with a failed answer, so the
		// module keeps its old config.
		JSONObject data = request(id, "GET", "config").getJSONObject("data");
		ForumModule.Config config = new ForumModule.Config();
		// optString with a null fallback keeps an absent flag null, which ForumModule reads as
		// off.
		config.memberListEnabled = data.optString("memberListEnabled", null);
		config.signUpEnabled = data.optString("signUpEnabled", null);
		config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
		config.messageEnabled = data.optString("messageEnabled", null);
		config.conversationEnabled = data.optString("conversationEnabled", null);
		config.restricted = data.optString("restricted", null);
		getModule(id).config = config;
	}

	/**
	 * Loads the user of the session cookie; a guest stays null.
	 */
	public void loadUser(long id) throws IOException, JSONException {
		ForumModule.User user = null;
		// Without a cookie no request is made, and the module ends up with no user.
		if (hasCookie()) {
			JSONObject json = request(id, "GET", "user");
			if (json.optBoolean("success")) {
				JSONObject data = json.getJSONObject("data");
				user = new ForumModule.User();
				user.userName = data.getString("userName");
				user.userId = data.getString("userId");
				user.avatarUrl = data.optString("avatarUrl", null);
			}
		}
		// Always overwrites, so a failed or guest answer clears a user loaded earlier.
		getModule(id).user = user;
	}

	/**
	 * Ends the session on the server; false when the server could not end it.
	 */
	public boolean clearSession(long id) {
		try {
			// Without a cookie no request is sent. The in-memory cookie is not touched here, so
			// callers clear it with setCookie.
			return hasCookie() && request(id, "POST", "signout").optBoolean("success");
		} catch (Exception ex) {
			ErrorReporter.report(ex);
			return false;
		}
	}

	public ServiceResult<UserProfile> getProfile(long id, String userName, String userId)
			throws IOException, JSONException {
		// encode turns a null name or id into an empty value; for example, userName null and
		// userId "7" give "profile?name=&id=7".
		JSONObject json = request(id, "GET", "profile?name=" + encode(userName) + "&id=" + encode(userId));
		ServiceResult<UserProfile> result = result(json);
		if (result.success) {
			JSONObject data = json.getJSONObject("data");
			UserProfile profile = new UserProfile();
			profile.displayName = data.optString("displayName", null);
			profile.avatarUrl = data.optString("avatarUrl", null);
			profile.online = data.has("online") ? data.getBoolean("online") : null;
			profile.lastActivity = date(data, "lastActivity");
			profile.registerDate = date(data, "registerDate");
			profile.postCount = integer(data, "postCount");
			profile.followingCount = integer(data, "followingCount");
			profile.followerCount = integer(data, "followerCount");
			profile.extraRows = new ArrayList<ProfileRow>();
			JSONArray extraRows = data.optJSONArray("extraRows");
			// A missing extraRows array leaves an empty list, never null, on a successful profile.
			for (int i = 0; extraRows != null && i < extraRows.length(); i++) {
				JSONObject rowJson = extraRows.getJSONObject(i);
				ProfileRow row = new ProfileRow();
				row.label = rowJson.optString("label");
				row.value = rowJson.optString("value");
				profile.extraRows.add(row);
			}
			result.data = profile;
		}
		return result;
	}

	public ServiceResult<ForumStatistics> fetchStatistics(long id) throws IOException, JSONException {
		JSONObject json = request(id, "GET", "statistics");
		ServiceResult<ForumStatistics> result = result(json);
		if (result.success) {
			JSONObject data = json.getJSONObject("data");
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = integer(data, "totalThreads");
			statistics.totalPosts = integer(data, "totalPosts");
			statistics.totalMembers = integer(data, "totalMembers");
			statistics.activeMembers = integer(data, "activeMembers");
			statistics.totalOnline = integer(data, "totalOnline");
			statistics.guestOnline = integer(data, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	/**
	 * The threads the user started, or the replies the user wrote, newest first.
	 */
	public ServiceResult<List<ForumPost>> getUserPosts(long id, String userName, String userId,
			ProfileDisplayMode mode) throws IOException, JSONException {
		// Any mode other than StartedBy, null included, asks for replies.
		String kind = mode == ProfileDisplayMode.StartedBy ? "started" : "replied";
		// For example, StartedBy, "alice" and "1" give "posts?kind=started&name=alice&id=1".
		JSONObject json = request(id, "GET", "posts?kind=" + kind + "&name=" + encode(userName) + "&id=" + encode(userId));
		ServiceResult<List<ForumPost>> result = result(json);
		if (result.success) {
			// On success the data must be an array and each entry needs a title; one bad entry
			// throws and fails the whole call.
			JSONArray data = json.getJSONArray("data");
			result.data = new ArrayList<ForumPost>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject postJson = data.getJSONObject(i);
				ForumPost post = new ForumPost();
				post.title = postJson.getString("title");
				post.postDate = date(postJson, "postDate");
				result.data.add(post);
			}
		}
		return result;
	}

	private JSONObject request(long id, String method, String path) throws IOException, JSONException {
		// The path is appended to the module's url as it stands, so the url has to end where a
		// path can follow.
		HttpURLConnection connection = (HttpURLConnection) new URL(getModule(id).url + path).openConnection();
		try {
			connection.setRequestMethod(method);
			if (hasCookie()) {
				connection.setRequestProperty("Cookie", cookie);
			}
			// Answers with a code of 400 or above are read from the error stream, so a server
			// error that carries a JSON body still yields success and message.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Fills only success and message; an absent success reads as false and an absent message as
	 * null.
	 */
	private static <T> ServiceResult<T> result(JSONObject json) {
		ServiceResult<T> result = new ServiceResult<T>();
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		return result;
	}

	private static String encode(String value) throws IOException {
		// URLEncoder uses form encoding; for example, "a b&c" becomes "a+b%26c".
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private static Integer integer(JSONObject data, String key) throws JSONException {
		// has() comes first because getInt throws on a missing key; a value that is not a number
		// still throws.
		return data.has(key) ? data.getInt(key) : null;
	}

	private static Date date(JSONObject data, String key) throws JSONException {
		return data.has(key) ? new Date(data.getLong(key)) : null;
	}
}
