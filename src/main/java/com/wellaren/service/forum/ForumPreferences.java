/*
 * Persists each forum module's session cookie and settings in the private "forum" shared
 * preferences, with one key per module and kind.
 */
package com.wellaren.service.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The stored session cookie and settings of each forum module. A null value clears it.
 */
public final class ForumPreferences {
	private final SharedPreferences preferences;

	public ForumPreferences(Context context) {
		preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
	}

	public String getCookie(ForumModule module) {
		// Keys carry the module id; for example, module 1's cookie lives under "cookie_1".
		return preferences.getString("cookie_" + module.id, null);
	}

	public void setCookie(ForumModule module, String cookie) {
		// apply updates memory at once and writes to disk in the background, so a get right after
		// sees the new value.
		preferences.edit().putString("cookie_" + module.id, cookie).apply();
	}

	public String getSettings(ForumModule module) {
		return preferences.getString("settings_" + module.id, null);
	}

	public void setSettings(ForumModule module, String settings) {
		preferences.edit().putString("settings_" + module.id, settings).apply();
	}
}
