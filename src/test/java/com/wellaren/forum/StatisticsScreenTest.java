/*
 * Checks the statistics screen against the counts the server derives from the data file, the empty
 * view and toast when the server answers with an error, and that refresh is ignored while a load
 * is still queued but reloads afterwards.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.popular.funny.picture.tumblr.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class StatisticsScreenTest extends ForumTestBase {

	private static final Intent STATISTICS = new Intent().putExtra("ARG_MODULE_ID", 1L);

	@Test
	public void showsTheStatisticsCountedFromTheForumsData() {
		ForumStatisticsActivity activity = start(ForumStatisticsActivity.class, STATISTICS);
		ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
		// Posts is threads plus replies, and Online is online members plus the guests count, as
		// ForumServer computes them.
		assertEquals(Arrays.asList("Statistics", "Threads=3", "Posts=8", "Members=4", "Active members=3", "Online=6",
				"Guests online=4"), texts(card));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

		// Child 2 is the Posts row, after the title and Threads. Tapping a row toasts its value.
		card.getChildAt(2).performClick();
		assertEquals("8", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failureShowsTheEmptyViewAndTheServersMessage() {
		module.config = new ForumModule.Config(); // loaded by the account screen before
		// Every request path now starts with /gone/, which the server doesn't route, so it answers
		// 404 with the path in its message.
		module.url += "gone/";
		ForumStatisticsActivity activity = start(ForumStatisticsActivity.class, STATISTICS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Not found: /gone/statistics", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReloadsOnceTheLastLoadHasFinished() throws Exception {
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		// The activity is built without start(), so its first load stays queued and refresh can be
		// tried while that load is pending.
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, STATISTICS).setup().get();
		// A light bar takes the black icon.
		assertEquals(R.drawable.ic_refresh_black_24dp,
				shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

		select(activity, R.id.menu_refresh); // ignored: the first load is still running
		// There is still only one task, because the ignored refresh queued nothing.
		assertEquals(1, tasks.size());
		settle();

		// This is a copy of DATA plus one thread record. The server reads its file only at start,
		// so a new server is started on the copy, and serve() points module.url at its new port.
		Path more = Files.createTempFile("forum", ".txt");
		Files.write(more, Files.readAllBytes(DATA));
		Files.write(more, "thread\t4\t3\tNew thread\t2026-12-15T10:00:00Z\n".getBytes(), StandardOpenOption.APPEND);
		server.stop(0);
		server = serve(more);
		select(activity, R.id.menu_refresh);
		settle();
		assertEquals("Threads=4", texts((ViewGroup) activity.findViewById(R.id.card_statistics_stats)).get(1));
	}
}
