/*
 * Drives the launcher's account screen through Robolectric and checks its two cards. It covers
 * which rows a guest and a signed-in user see, how the forum's flags hide rows, which screen and
 * request code each row opens, sign-out, the search and refresh menu items, and the dark theme.
 * Each test starts MainActivity from the launcher intent and reads each card's texts in order,
 * header first. Rows are clicked by child index, where index 0 is the header, and settle is called
 * after each step that reloads a card, before the card is read.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionBarContainer;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.popular.funny.picture.tumblr.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class AccountScreenTest extends ForumTestBase {

	private MainActivity startMain() {
		// Resolving the launcher intent first checks that the manifest makes MainActivity the
		// launcher, not only that it can start.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return start(MainActivity.class, launcher);
	}

	private static List<String> account(MainActivity activity) {
		return texts((ViewGroup) activity.findViewById(R.id.card_account));
	}

	private static List<String> forum(MainActivity activity) {
		return texts((ViewGroup) activity.findViewById(R.id.card_forum));
	}

	@Test
	public void guestSeesSignInAndSignUpAndTheForumRows() {
		MainActivity activity = startMain();
		assertEquals(Arrays.asList("Account", "Sign in=", "Sign up="), account(activity));
		assertEquals(Arrays.asList("Forum", "People=", "Statistics="), forum(activity));
	}

	@Test
	public void signedInUserSeesTheirNameAndTheirRows() {
		signInAsAlice();
		MainActivity activity = startMain();
		assertEquals(Arrays.asList("alice", "Messages=", "Profile=", "Settings=", "Sign out="), account(activity));
		// The forum card does not depend on the session: it shows the same rows as for a guest.
		assertEquals(Arrays.asList("Forum", "People=", "Statistics="), forum(activity));
	}

	@Test
	public void rowsFollowTheForumsFlags() {
		module.config = new ForumModule.Config();
		// A memberListEnabled of "0" is expected to drop People, and a signUpEnabled of "0" to
		// drop Sign up.
		module.config.memberListEnabled = "0";
		module.config.signUpEnabled = "0";
		MainActivity guest = startMain();
		assertEquals(Arrays.asList("Account", "Sign in="), account(guest));
		assertEquals(Arrays.asList("Forum", "Statistics="), forum(guest));

		module.config.memberListEnabled = "1";
		// With the member list on but the forum restricted, People stays hidden; with
		// conversations on and messages not set, Conversations replaces Messages.
		module.config.restricted = "1";
		module.config.conversationEnabled = "1";
		signInAsAlice();
		MainActivity signedIn = startMain();
		assertEquals(Arrays.asList("alice", "Conversations=", "Profile=", "Settings=", "Sign out="), account(signedIn));
		assertEquals(Arrays.asList("Forum", "Statistics="), forum(signedIn));
	}

	private Intent click(MainActivity activity, int card, int row) {
		((ViewGroup) activity.findViewById(card)).getChildAt(row).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> activityClass, Intent intent) {
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		// The default of 0 makes a missing module id fail the check, since the configured module
		// has id 1.
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void rowsOpenTheirScreens() {
		// In the guest card, child 2 is Sign up and child 1 is Sign in; both start for a result,
		// with the codes 7 and 3 that MainActivity.onActivityResult listens for.
		MainActivity activity = startMain();
		((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(2).performClick();
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertOpens(ForumSignUpActivity.class, signUp.intent);
		assertEquals(7, signUp.requestCode);
		((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertOpens(ForumSignInActivity.class, signIn.intent);
		assertEquals(3, signIn.requestCode);

		// The sign-in screen stores the session and returns: the screen follows it.
		signInAsAlice();
		// receiveResult matches the sign-in intent back to request code 3, so MainActivity
		// rebuilds the account card from the new session.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		settle();
		// After the rebuild the indices follow the signed-in card: 1 is Messages, 2 is Profile and
		// 3 is Settings.
		assertOpens(ForumMessageActivity.class, click(activity, R.id.card_account, 1));
		Intent profile = click(activity, R.id.card_account, 2);
		assertOpens(ForumProfileActivity.class, profile);
		// The profile row passes the signed-in user's name and id, so the profile screen shows
		// that user.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
		assertOpens(ForumSettingsActivity.class, click(activity, R.id.card_account, 3));
		assertOpens(ForumPeopleActivity.class, click(activity, R.id.card_forum, 1));
		assertOpens(ForumStatisticsActivity.class, click(activity, R.id.card_forum, 2));
	}

	@Test
	public void signOutEndsTheSessionAndShowsTheGuestRows() throws Exception {
		signInAsAlice();
		MainActivity activity = startMain();
		((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(4).performClick();
		// Child 4 of the signed-in card, Sign out, opens a confirmation dialog, and its positive
		// button ends the session.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(Arrays.asList("Account", "Sign in=", "Sign up="), account(activity));
		// Sign-out must clear both the stored cookie and the client's in-memory one.
		assertNull(app.forumPreferences.getCookie(module));
		assertFalse(app.forumManager.hasCookie());
		// Putting the old cookie back and loading the user again checks that the ended session no
		// longer yields a user, not only that local state was cleared.
		app.forumManager.setCookie("session=alice-1", null);
		app.forumManager.loadUser(1);
		assertNull(module.user);
	}

	@Test
	public void signOutUnderAnotherHostEndsTheSession() {
		signInAsAlice();
		// A plain AppCompatActivity serves as host, so the card must refresh itself after sign-out
		// without MainActivity.refreshNavigation.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ForumAccountFragment fragment = new ForumAccountFragment();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", 1);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		settle();
		((ViewGroup) host.findViewById(R.id.card_account)).getChildAt(4).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(Arrays.asList("Account", "Sign in=", "Sign up="),
				texts((ViewGroup) host.findViewById(R.id.card_account)));
		assertNull(app.forumPreferences.getCookie(module));
	}

	@Test
	public void searchShowsWhereAllowedAndOpensTheSearch() {
		MainActivity activity = startMain();
		Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("walks", true);
		// The query was submitted (second argument true), which starts the search screen with the
		// text as ARG_SEARCH_QUERY.
		Intent search = shadowOf(app).getNextStartedActivity();
		assertOpens(ForumSearchActivity.class, search);
		assertEquals("walks", search.getStringExtra("ARG_SEARCH_QUERY"));

		// With guest search off, a fresh guest screen hides the search item.
		module.config.guestSearchEnabled = "0";
		assertFalse(menu(startMain()).findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void refreshShowsTheSessionSignedInMeanwhile() {
		MainActivity activity = startMain();
		// Signing in after the start leaves the screen on the guest card until the refresh item
		// reloads it.
		signInAsAlice();
		Menu menu = menu(activity);
		// The default bar is dark: white icons.
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		select(activity, R.id.menu_refresh);
		settle();
		assertEquals(Arrays.asList("alice", "Messages=", "Profile=", "Settings=", "Sign out="), account(activity));
	}

	@Test
	public void darkThemePicksTheDarkLayoutsAndTheBarColour() throws Exception {
		app.settings.theme.PrimaryBgColor = "DARK";
		// A light bar colour is set before the start; the activity must pick up both the dark
		// layouts and this exact colour.
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		MainActivity activity = startMain();
		ViewGroup card = activity.findViewById(R.id.card_account);
		assertEquals(app.getResources().getColor(R.color.theme_dark_bg),
				((ColorDrawable) card.getChildAt(1).getBackground()).getColor());
		assertEquals(app.getResources().getColor(R.color.theme_dark_title),
				((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getCurrentTextColor());
		// The colour is read from the container's private mBackground field by reflection, so the
		// test depends on that field's name in the support library.
		Field barBackground = ActionBarContainer.class.getDeclaredField("mBackground");
		barBackground.setAccessible(true);
		assertEquals(Color.parseColor("#FFEB3B"),
				((ColorDrawable) barBackground.get(activity.findViewById(R.id.action_bar_container))).getColor());
	}
}
