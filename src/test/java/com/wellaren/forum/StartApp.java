/*
 * Launches the manifest's launcher activity, polls until the account card shows, and prints the
 * texts of the account and forum cards. Unlike ForumTestBase, it queues no tasks and starts no
 * server, so loads run on real background threads against the server the app's settings name.
 */
package com.wellaren.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.popular.funny.picture.tumblr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host, as a launcher does: the manifest's launcher
 * activity, with the settings file's forum server (start the stub server first: see README.md).
 * Prints what the account screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
		ViewGroup account = activity.findViewById(R.id.card_account);
		// There are at most 200 waits of 50 ms, about ten seconds. Each pass idles the main looper
		// so results from the background loads are applied. The texts are printed even if the card
		// never shows.
		for (int i = 0; i < 200 && account.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Account card: " + ForumTestBase.texts(account));
		System.out.println("Forum card: " + ForumTestBase.texts((ViewGroup) activity.findViewById(R.id.card_forum)));
	}
}
