/*
 * Parses the settings JSON into a theme and the list of forum modules; any missing key or wrong
 * type throws JSONException, which the application turns into a start-up failure.
 */
package com.wellaren.context;

import com.wellaren.model.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, read from its settings file (res/raw/settings.json).
 */
public final class Settings {
	public final Theme theme = new Theme();
	public final List<ForumModule> forumModules = new ArrayList<ForumModule>();

	public static final class Theme {
		/** "DARK" picks the dark layouts, anything else the light ones. */
		public String PrimaryBgColor;
		/** "#rrggbb" */
		public String ActionBarBgColor;
	}

	public Settings(JSONObject json) throws JSONException {
		JSONObject themeJson = json.getJSONObject("theme");
		theme.PrimaryBgColor = themeJson.getString("PrimaryBgColor");
		theme.ActionBarBgColor = themeJson.getString("ActionBarBgColor");

		JSONArray modules = json.getJSONArray("forumModules");
		// Modules keep the file's order, and the account screen takes the first one.
		for (int i = 0; i < modules.length(); i++) {
			JSONObject moduleJson = modules.getJSONObject(i);
			ForumModule module = new ForumModule();
			module.id = moduleJson.getLong("id");
			module.name = moduleJson.getString("name");
			module.url = moduleJson.getString("url");
			forumModules.add(module);
		}
	}
}
