/*
 * Checks the profile screen against the data file: the stats card of a named user or of the
 * signed-in user, the empty view and toast for an unknown name, the two posts tabs, and the search
 * action. open() passes module 1 and an optional user name, and start() waits for every load.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.popular.funny.picture.tumblr.R;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileScreenTest extends ForumTestBase {

	private ForumProfileActivity open(String userName) {
		Intent intent = new Intent().putExtra("ARG_MODULE_ID", 1L);
		// Without a name, the screen shows the stored session's user, as
		// showsTheOwnProfileOfTheStoredSession checks.
		if (userName != null) intent.putExtra("ARG_USER_NAME", userName);
		return start(ForumProfileActivity.class, intent);
	}

	private static List<String> profile(ForumProfileActivity activity) {
		// Entry 0 is the card title, here the display name. Later entries read Label=value.
		return texts((ViewGroup) activity.findViewById(R.id.card_profile_stats));
	}

	/** The titles listed by a posts tab (1 Started by, 2 Replies), and whether its empty view shows. */
	private static List<String> posts(ForumProfileActivity activity, int tab) {
		List<Fragment> pages = new ArrayList<Fragment>();
		// The posts pages sit in the child fragment manager of the screen's first fragment. Other
		// fragments there are skipped, and tab numbers follow the order in which the manager lists
		// the pages.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
			if (fragment instanceof ProfilePostsFragment) pages.add(fragment);
		}
		View page = pages.get(tab - 1).getView();
		ListView list = page.findViewById(R.id.posts_list);
		List<String> titles = new ArrayList<String>();
		// "(empty)" is added ahead of any rows, so a visible empty view shows even if the list
		// also has rows.
		if (page.findViewById(R.id.posts_empty).getVisibility() == View.VISIBLE) titles.add("(empty)");
		// Each row is built through the adapter with no recycled view. A list with no adapter yet
		// gives no titles.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_label)).getText().toString());
		}
		return titles;
	}

	@Test
	public void showsTheNamedUsersProfile() {
		List<String> rows = profile(open("alice"));
		assertEquals("Alice Liddell", rows.get(0));
		assertEquals("Online=Yes", rows.get(1));
		// Only the labels of the two date rows are checked, not the text the app makes of the
		// times.
		assertTrue(rows.get(2).startsWith("Last activity=") && rows.get(3).startsWith("Registered on="));
		// subList(4, ...) skips the title, Online and the two date rows. Posts is the server's sum
		// of threads started and replies.
		assertEquals(Arrays.asList("Posts=3", "Following=1", "Followers=2", "Location=Oxford", "Interests=Chess, gardens and ..."),
				rows.subList(4, rows.size()));
		// bob's Location has no value: that row is left out.
		List<String> bob = profile(open("bob"));
		assertEquals(Arrays.asList("Posts=4", "Following=1", "Followers=1"), bob.subList(4, bob.size()));
	}

	@Test
	public void showsTheOwnProfileOfTheStoredSession() {
		// The session is stored before open(), since the screen's first load runs inside start().
		signInAsAlice();
		ForumProfileActivity activity = open(null);
		assertEquals("Alice Liddell", profile(activity).get(0));
		// Tab 1 lists threads alice started, newest first, because the server sorts by date
		// descending.
		assertEquals(Arrays.asList("Weekend walks", "Welcome to the forum"), posts(activity, 1));
	}

	@Test
	public void unknownUserShowsTheEmptyViewAndTheServersMessage() {
		ForumProfileActivity activity = open("zed");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_profile_stats).getVisibility());
		// The server answers 404 with "Unknown user: " and the name asked for, and the screen
		// shows that message as a toast.
		assertEquals("Unknown user: zed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsListTheStartedThreadsAndTheReplies() {
		ForumProfileActivity bob = open("bob");
		((ViewPager) bob.findViewById(R.id.pager)).setCurrentItem(2);
		settle();
		assertEquals(Arrays.asList("Favourite books"), posts(bob, 1));
		// A reply shows its thread's title, so two of bob's replies in one thread give that title
		// twice. Order is by reply date, newest first.
		assertEquals(Arrays.asList("Weekend walks", "Weekend walks", "Welcome to the forum"), posts(bob, 2));

		// dave started nothing, so only the empty marker remains.
		assertEquals(Arrays.asList("(empty)"), posts(open("dave"), 1));
	}

	@Test
	public void searchOpensTheForumSearch() {
		ForumProfileActivity activity = open("alice");
		((SearchView) menu(activity).findItem(R.id.menu_search).getActionView()).setQuery("books", true);
		// getNextStartedActivity takes the intent off the application's queue of started
		// activities. Nothing is actually launched.
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("books", search.getStringExtra("ARG_SEARCH_QUERY"));
	}
}
