/*
 * Gives each test a fresh ForumServer on a free port, reading the data file, and points module 1's
 * url at it, then stops the server after the test. AsyncTask work is held in the tasks queue
 * instead of running. settle() takes turns draining the main looper and running one queued task,
 * so a test decides when loads happen and can count the ones still waiting. start() launches an
 * activity and settles it. menu(), select() and texts() read and drive the screen as the action
 * bar and a user would.
 */
package com.wellaren.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.popular.funny.picture.tumblr.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric against the stub forum server, started from its data file on a
 * free port that the forum module's URL then points at. Background tasks wait in a queue that
 * settle() runs, in their order, so that a test sees what runs when.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	protected static final Path DATA = Path.of("stubs/forum-server/forum-data.txt");

	protected ApplicationContext app;
	protected ForumModule module;
	protected HttpServer server;
	protected final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

	@Before
	public void startServer() throws Exception {
		// This must come before anything starts a task. From then on, each AsyncTask waits in
		// tasks until settle() or the test runs it, which lets tests check tasks.size().
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Module id 1 is the id every test intent passes as ARG_MODULE_ID, so the screens use this
		// module and the url that serve() rewrites.
		module = app.forumManager.getModule(1);
		server = serve(DATA);
	}

	@After
	public void stopServer() {
		// A delay of 0 closes at once, without waiting for open exchanges.
		server.stop(0);
	}

	protected HttpServer serve(Path data) throws Exception {
		HttpServer started = ForumServer.start(0, data);
		// The port is read back because 0 asks for any free one. The trailing slash is kept for
		// paths appended after it; StatisticsScreenTest appends gone/ to it.
		module.url = "http://127.0.0.1:" + started.getAddress().getPort() + "/";
		return started;
	}

	/** The stored session of the data file's user alice. */
	protected void signInAsAlice() {
		app.forumPreferences.setCookie(module, "session=alice-1");
	}

	/** Runs the queued background tasks and the UI thread's work until nothing is left. */
	protected void settle() {
		// Only one task runs per pass. Results it posts to the main thread are handled before the
		// next task runs, and tasks queued by those handlers join the end of the queue.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (!tasks.isEmpty()) tasks.poll().run();
		} while (!tasks.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() runs create through resume. The loads it starts only queue, so settle() is what
		// fills the screen before the activity is handed back.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	/** The options menu as the activity builds it for its action bar. */
	protected Menu menu(AppCompatActivity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Both calls are needed: the first fills the menu with the activity's items, and the
		// second applies what its prepare step changes, such as icons.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps a menu item, as the action bar does. */
	protected void select(AppCompatActivity activity, int itemId) {
		// The item comes from a freshly built menu, so only the activity's selection handler runs.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(itemId));
	}

	/** The texts of a card: its title, then each row's label and value. */
	protected static List<String> texts(ViewGroup card) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < card.getChildCount(); i++) {
			View child = card.getChildAt(i);
			// A child with a header title adds that title. Any other child must hold row_label and
			// row_value, or the cast result is null and the call throws. Example: a statistics
			// card gives ["Statistics", "Threads=3", ...].
			TextView title = child.findViewById(R.id.card_header_title);
			if (title != null) {
				texts.add(title.getText().toString());
			} else {
				texts.add(((TextView) child.findViewById(R.id.row_label)).getText() + "="
						+ ((TextView) child.findViewById(R.id.row_value)).getText());
			}
		}
		return texts;
	}
}
