/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on sign-in
 * state and the forum config, and a forum card with people and statistics rows. onActivityCreated
 * reads the module id, looks up the module, hides both cards and starts LoadCardsTask. That task
 * loads the config and user in the background if they are missing, then rebuilds and shows both
 * cards, fades out the progress bar and rebuilds the options menu. Tapping a row opens the
 * matching forum activity with the module id as ARG_MODULE_ID. Signing out clears the local user
 * and stored credentials, then ends the server session with ClearSessionTask.
 */
package com.wellaren.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.popular.funny.picture.tumblr.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends AppBaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Set in onCreate and used by every later callback for theme settings, the forum manager and
	 * stored preferences, so nothing may run before onCreate.
	 */
	protected ApplicationContext appContext;

	/**
	 * Both card views are looked up once in onActivityCreated and kept across reloads; each reload
	 * swaps a new card model into the same view.
	 */
	private CardViewNative forumCard;
	private CardViewNative accountCard;

	/**
	 * Read from the ARG_MODULE_ID argument and passed on unchanged to every activity started here
	 * and to each forum manager call.
	 */
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
	 * search.
	 */
	protected MenuItem searchMenuItem = null;

	/**
	 * Its config and user are filled in by LoadCardsTask and read by the card builders; sign-out
	 * sets user back to null.
	 */
	private ForumModule account;
	/**
	 * The refresh item starts a new load only when this is null or FINISHED, so repeated taps
	 * during a load start nothing.
	 */
	private LoadCardsTask loadTask;

	private SearchView searchView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add option menu
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only the exact value "DARK" picks the dark layout; any other theme value gets the light
		// one.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so the module lookup below would then
		// use id 0.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getModule(moduleId);

		// card account
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		// Both cards stay hidden until the first LoadCardsTask finishes and fills them.
		accountCard.setVisibility(View.GONE);

		// card forum
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// load data
		loadTask = new LoadCardsTask();
		loadTask.execute();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);

		menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);

			// Search is hidden for a guest when guest search is off, and on any host that is not
			// MainActivity. Example: a signed-in user inside MainActivity gets a visible search
			// item; a guest with guest search disabled does not. Refresh icons are only themed in
			// the visible branch.
			if ((account.isGuestSearchEnabled() == false && account.isSignedIn() == false) || !(getActivity() instanceof MainActivity)) {
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);
				searchView = (SearchView) searchMenuItem.getActionView();

				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(this.getString(R.string.search_hint));
					// Searchable info comes from the hosting activity's component; if the search
					// service is unavailable the view is still used, without that info.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorReporter.report(ex);
				}
				
				// icon
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}

		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Only the refresh item is handled; every item, refresh included, is then passed to
			// the superclass.
			if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload here; other result codes pass through with no
		// effect on the cards.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}

	public boolean onClose() {
		// Returning false leaves SearchView's default close behaviour in place: clearing the text
		// and collapsing.
		return false;
	}

	/**
	 * Opens the search screen for this module with the typed query. Returning true tells
	 * SearchView the submit was handled, so it starts no search intent of its own.
	 */
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchMenuItem.collapseActionView();
		return true;
	}

	public boolean onQueryTextChange(String newText) {
		// Returning false lets SearchView handle text changes itself; nothing is filtered as the
		// user types.
		return false;
	}

	/**
	 * Hides the progress bar once its fade-out animation ends. The start and repeat callbacks do
	 * nothing.
	 */
	final class ProgressAnimationListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressAnimationListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Setting GONE also frees the bar's layout space, so the cards can take its place.
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the forum card: a header titled with the "forum" string, an optional People row and a
	 * Statistics row that is always present.
	 */
	public final class StatisticsListCard extends
			it.gmariotti.cardslib.library.prototypes.a_2 {

		/**
		 * Replaced with a fresh list on every c() call, so rebuilding never duplicates rows.
		 */
		private List<c_2> rows;

		public StatisticsListCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			StatisticsHeaderCard statisticsHeaderCard = new StatisticsHeaderCard(
					v);
			// Only the title is set; avatarUrl stays null, so this header's icon is hidden.
			statisticsHeaderCard.A = getString(R.string.forum);
			return statisticsHeaderCard;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<c_2> c() {
			this.rows = new ArrayList<c_2>();

			// People is shown only when the config is loaded, the module is not restricted, and
			// either the member list flag is exactly "1" or the user is signed in. Example: config
			// loaded, not restricted, flag "0", guest user: no People row. If the config failed to
			// load, there is never a People row.
			boolean isMemberPermission = false;
			if (account.config != null && !account.isRestricted()
					&& ((account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1")) || account
							.isSignedIn())) {
				isMemberPermission = true;
			}

			if (isMemberPermission) {
				StatisticsRowItem item = new StatisticsRowItem(this);
				item.label = getString(R.string.people);
				item.key = "PEOPLE";
				item.iconResId = R.drawable.ic_group_grey600_48dp;
				rows.add(item);
			}

			// Added unconditionally, so this card always has at least one row.
			StatisticsRowItem item = new StatisticsRowItem(this);
			item.label = getString(R.string.statistics);
			item.key = "STATISTICS";
			item.iconResId = R.drawable.ic_view_list_grey600_18dp;
			rows.add(item);
			return this.rows;
		}

		/**
		 * This class represents the header of the card
		 */
		public final class StatisticsHeaderCard extends
				it.gmariotti.cardslib.library.a.i {

			/**
			 * Only read by a() below; when null or empty, the header icon is hidden rather than
			 * left blank.
			 */
			public String avatarUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// Every view lookup here is null-checked, so a header layout without an icon or a
				// title still binds without error.
				if (view != null) {
					SimpleDraweeView cardHeaderIco = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (cardHeaderIco != null) {
						// A null or empty URL hides the icon. Otherwise Fresco loads the URL with
						// animations off, and setOldController lets the drawee reuse its previous
						// controller.
						if (TextUtils.isEmpty(avatarUrl)) {
							cardHeaderIco.setVisibility(View.GONE);
						} else {
							try {
								cardHeaderIco
										.setController(Fresco.newDraweeControllerBuilder()
												.setImageRequest(
														ImageRequestBuilder
																.newBuilderWithSource(
																		Uri.parse(avatarUrl))
																.build())
												.setAutoPlayAnimations(false)
												.setOldController(cardHeaderIco.getController())
												.build());
							} catch (Exception ex) {
								// A bad URI or a Fresco failure is reported and the title below is
								// still set.
								ErrorReporter.report(ex);
							}
						}
					}

					// Set the view title
					TextView cardHeaderTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (cardHeaderTitle != null) {
						cardHeaderTitle.setText(A);
						// title color
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							cardHeaderTitle.setTextColor(appContext
									.getResources().getColor(
											R.color.theme_dark_title));
						} else {
							cardHeaderTitle.setTextColor(appContext
									.getResources().getColor(
											R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		public int d() {
			// Returns the row layout for the theme; the rule matches the one used in onCreateView.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public View a(c_2 item, View view) {
			// Binds one row by looking up the label, value and icon views in the row layout. The
			// cast assumes every item came from c() above. value is never assigned in c(), so the
			// value text is empty.
			TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
			TextView txtValue = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRowItem rowItem = (StatisticsRowItem) item;
			txtLabel.setText(rowItem.label);
			txtValue.setText(rowItem.value);
			iconView.setImageResource(rowItem.iconResId);
			// Every row icon gets the same tint: alpha 200 of 255 over RGB 60, 178, 239.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		/**
		 * key is what the click handler dispatches on; label, value and iconResId are only used
		 * for display.
		 */
		public final class StatisticsRowItem extends
				it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconResId;
			public String key;

			public StatisticsRowItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Dispatches on key. STATISTICS and PEOPLE each start their activity with the
				// module id; any other key does nothing.
				a(new d_2() {
					@Override
					public void a(c_2 item) {
						StatisticsRowItem rowItem = (StatisticsRowItem) item;
						if (rowItem.key.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (rowItem.key.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

	}

	/**
	 * Builds the account card. Its header shows the user's name and avatar when available, and its
	 * rows depend on sign-in state, config flags and module features.
	 */
	public final class AccountListCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		/**
		 * Rebuilt from scratch on each c() call, the same way as the forum card.
		 */
		private List<c_2> rows;

		public AccountListCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountHeaderCard accountHeaderCard = new AccountHeaderCard(v);
			// Name and avatar are used only if the user is signed in and the name is non-empty.
			// Otherwise the title is the generic "account" string and avatarUrl stays null, so the
			// header falls back to the theme's default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				accountHeaderCard.A = account.user.userName;
				accountHeaderCard.avatarUrl = account.user.avatarUrl;
			} else {
				accountHeaderCard.A = getString(R.string.account);
			}
			return accountHeaderCard;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<c_2> c() {
			this.rows = new ArrayList<c_2>();

			
			// sign in
			if (!account.isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.sign_in);
				item.key = "SIGNIN";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				rows.add(item);
			}
			
			// sign up
			if (!account.isSignedIn()) {
				// Sign-up requires a loaded config whose flag is exactly "1"; a null config or any
				// other value hides the row.
				boolean isSignUpEnabled = account.config != null && account.config.signUpEnabled != null
						&& account.config.signUpEnabled.equals("1");
				if (isSignUpEnabled) {
					AccountRowItem item = new AccountRowItem(this);
					item.label = getString(R.string.sign_up);
					item.key = "SIGNUP";
					item.iconResId = R.drawable.ic_person_grey600_18dp;
					rows.add(item);
				}
			}
			
			// message
			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.messages);
				item.key = "MESSAGE";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				rows.add(item);
			}
			
			// conversations
			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.conversations);
				item.key = "CONVERSATION";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				rows.add(item);
			}
			
			// profile
			if (account.isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.profile);
				item.key = "PROFILE";
				item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				rows.add(item);
			}

			// settings
			if (account.isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.settings);
				item.key = "SETTINGS";
				item.iconResId = R.drawable.ic_view_list_grey600_18dp;
				rows.add(item);
			}

			// sign out
			if (account.isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.sign_out);
				item.key = "SIGNOUT";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				rows.add(item);
			}

			return this.rows;
		}

		/**
		 * This class represents the header of the card
		 */
		public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {

			/**
			 * Set only when the user is signed in with a non-empty name. When empty, a() shows a
			 * bundled default avatar instead of hiding the icon.
			 */
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView cardHeaderIco = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (cardHeaderIco != null) {
						try {
							// An empty URL falls back to the dark or light default avatar
							// resource, picked by theme. Everything is inside one try, so an image
							// failure is reported and the title is still set.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
									cardHeaderIco.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(
													ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_dark)
															.build())
											.setAutoPlayAnimations(false)
											.setOldController(cardHeaderIco.getController())
											.build());
								} else {
									cardHeaderIco.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(
													ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_light)
															.build())
											.setAutoPlayAnimations(false)
											.setOldController(cardHeaderIco.getController())
											.build());
								}
							} else {
								cardHeaderIco.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(
												ImageRequestBuilder
														.newBuilderWithSource(
																Uri.parse(avatarUrl))
														.build())
										.setAutoPlayAnimations(false)
										.setOldController(cardHeaderIco.getController())
										.build());
							}
						} catch (Exception ex) {
							ErrorReporter.report(ex);
						}
					}

					// Set the view title
					TextView cardHeaderTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (cardHeaderTitle != null) {
						cardHeaderTitle.setText(A);
						// title color
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							cardHeaderTitle.setTextColor(appContext
									.getResources().getColor(
											R.color.theme_dark_title));
						} else {
							cardHeaderTitle.setTextColor(appContext
									.getResources().getColor(
											R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		public int d() {
			// Same theme rule as the forum card, so both cards use matching row layouts.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public View a(c_2 item, View view) {
			TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
			TextView txtValue = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			// The cast relies on c() adding only AccountRowItem instances.
			AccountRowItem rowItem = (AccountRowItem) item;
			txtLabel.setText(rowItem.label);
			txtValue.setText(rowItem.value);
			iconView.setImageResource(rowItem.iconResId);
			// Same tint as the forum card rows, so both cards look alike.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class AccountRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconResId;
			public String key;

			public AccountRowItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Dispatches on key. Most keys start their activity with the module id. PEOPLE is
				// handled here too, though c() never adds it to this card.
				a(new d_2() {
					@Override
					public void a(c_2 item) {
						AccountRowItem rowItem = (AccountRowItem) item;
						
						if (rowItem.key.equals("MESSAGE")) {

							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);

						} else if (rowItem.key.equals("CONVERSATION")) {

							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);

						} else if (rowItem.key.equals("SETTINGS")) {

							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);

						} else if (rowItem.key.equals("PEOPLE")) {

							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (rowItem.key.equals("PROFILE")) {
							// Checks sign-in again when tapped, since the profile extras read
							// account.user.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (rowItem.key.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity with request code 3, so the result
							// goes to the activity's onActivityResult rather than this fragment's.
							getActivity().startActivityForResult(intent, 3);
						} else if (rowItem.key.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Also started through the host activity, with request code 7.
							getActivity().startActivityForResult(intent, 7);
						} else if (rowItem.key.equals("SIGNOUT")) {
							// A confirmation dialog; "no" only dismisses it and keeps the session.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														// Clears the in-memory user and the stored cookie
														// and settings here, then the background task clears
														// the server session. MainActivity rebuilds its
														// navigation; another host reloads this screen's cards.
														account.user = null;
														appContext.forumPreferences.setCookie(account, null);
														appContext.forumPreferences.setSettings(account, null);
														// Local state is already cleared before this runs,
														// so the UI does not wait on the server call.
														new ClearSessionTask().execute();
														if (getActivity() instanceof MainActivity) {
															((MainActivity) getActivity()).refreshNavigation();
														} else {
															loadTask = new LoadCardsTask();
															loadTask.execute();
														}
													}
											}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}

	}

	/**
	 * Loads the module's config and user off the main thread, then rebuilds both cards from
	 * whatever state account holds afterwards.
	 */
	private final class LoadCardsTask extends AsyncTaskBase {
		
		@Override
		protected void onPostExecute(Object result) {
			// The fragment may be detached by the time the background work ends. Without this
			// check, getString and getActivity would fail.
			if (isAdded()) {
				AccountListCard accountListCard = new AccountListCard(appContext);
				accountListCard.w();

				// setCard is used only when the view has no card yet, that is on the first load;
				// reloads take the other branch.
				if (accountCard.getCard() == null) {
					accountCard.setCard(accountListCard);
				} else {
					accountCard.a(accountListCard);
				}

				// Cards are shown whether or not loading succeeded. A failed load just yields
				// fewer rows, such as no sign-up or People row.
				accountCard.setVisibility(View.VISIBLE);

				StatisticsListCard card = new StatisticsListCard(appContext);
				card.w();

				if (forumCard.getCard() == null) {
					forumCard.setCard(card);
				} else {
					forumCard.a(card);
				}

				forumCard.setVisibility(View.VISIBLE);
				// The search item depends on the config and user loaded just now.
				getActivity().invalidateOptionsMenu();

				try {
					// Animation
					if (ForumAccountFragment.this.getView() != null) {
						// The bar fades out, and the listener hides it once the fade finishes. Any
						// lookup failure is reported instead of crashing the post step.
						ProgressBar prg = (ProgressBar) ForumAccountFragment.this
								.getView().findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(
								ForumAccountFragment.this.getActivity(),
								R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressAnimationListener(prg));
						prg.startAnimation(anim);
					}
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
			}
		}

		@Override
		protected Object doInBackground() {
			return loadAccountData();
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Returns true unless an exception is thrown, in which case it reports the error and
		 * returns false. onPostExecute builds the cards either way.
		 */
		private Boolean loadAccountData() {
			Boolean result = true;

			try {

				// Fetches the config only if it is missing, so a refresh keeps an already loaded
				// config.
				if (account.config == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}

				if (account.user == null) {

					// When the manager holds no cookie, it first gets the stored cookie and
					// settings, so the user load can reuse a saved session.
					if (!appContext.forumManager.hasCookie()) {
						String cookie = appContext.forumPreferences.getCookie(account);
						String settings = appContext.forumPreferences.getSettings(account);
						appContext.forumManager.setCookie(cookie, settings);
					}

					// Runs only while no user is loaded, so an already signed-in user is not
					// fetched again.
					appContext.forumManager.loadUser(moduleId);
				}

			} catch (Exception ex) {
				ErrorReporter.report(ex);
				result = false;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView may be null here; the resulting exception is reported and the load
				// continues without the progress bar.
				ProgressBar prg = (ProgressBar) getView().findViewById(
						R.id.progress);
				prg.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
		}

		
	}
	
	/**
	 * Ends the module's session on the server in the background and then clears the manager's
	 * cookie and settings. The other callbacks do no UI work.
	 */
	private final class ClearSessionTask extends AsyncTaskBase {

        private boolean accountLoaded;
		
		@Override
		protected void onPostExecute(Object result) {
			try {
				isAdded();
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			accountLoaded = appContext.forumManager.clearSession(moduleId);
			// Cleared after clearSession returns, so that call can still use the current cookie
			// and settings.
			appContext.forumManager.cookie = null;
			appContext.forumManager.settings = null;
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
		}
	}
	
}
