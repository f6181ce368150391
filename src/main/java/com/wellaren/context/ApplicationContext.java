/*
 * Starts Fresco, then builds the settings from the raw settings resource, the forum client over
 * the settings' modules and the stored-session store, all kept in public fields for activities and
 * fragments to read.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.popular.funny.picture.tumblr.R;
import com.wellaren.service.forum.ForumManager;
import com.wellaren.service.forum.ForumPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The application: the settings, the forum client and the stored sessions.
 */
public class ApplicationContext extends Application {
	public Settings settings;
	public ForumManager forumManager;
	public ForumPreferences forumPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);

		try {
			settings = new Settings(new JSONObject(new Scanner(getResources().openRawResource(R.raw.settings), "UTF-8")
					.useDelimiter("\\A").next()));
		} catch (JSONException ex) {
			throw new IllegalStateException("Bad settings file", ex);
		}
		// The client keeps this same module list, so the config and user it loads also appear on
		// settings.forumModules.
		forumManager = new ForumManager(settings.forumModules);
		forumPreferences = new ForumPreferences(this);
	}
}
