/*
 * Shows one forum member's profile as a card: a header with name and avatar above a list of label
 * and value rows. When the activity is created, it reads the module id and an optional user name
 * or id from its arguments, finds its card and empty views, and starts a ProfileLoadTask. The task
 * fetches the named user's profile or, when none is named, the signed-in user's profile. It then
 * builds rows from the fields that are present and hands them to a new ProfileCardAdapter, whose
 * header reads the fragment's stored profile. The options menu offers refresh and search, and an
 * activity result with request code 111 also reloads.
 */
package com.wellaren.forum;

import android.content.Context;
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
import android.widget.Toast;

import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateFormatter;
import com.wellaren.util.ErrorReporter;
import com.wellaren.common.service.ServiceResult;
import com.wellaren.task.AsyncTaskBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.popular.funny.picture.tumblr.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Also listens to the search view in its options menu, so submitting a query opens the search
 * screen for this module.
 */
public final class ForumProfileFragment extends AppBaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Application object cast to ApplicationContext in onCreate; settings, the forum manager and
	 * stored forum preferences are all reached through it.
	 */
	protected ApplicationContext context;
	/**
	 * Read from arguments; getLong yields 0 when the key is missing.
	 */
	protected long moduleId;

	private TextView emptyView;

	/**
	 * Looked up by moduleId before the first load; loadProfile reads its config and user state.
	 */
	private ForumModule module;
	private ProfileLoadTask loadTask;
	private CardViewNative statsCard;

	/**
	 * Set only when the matching argument key exists; when both this and userId stay null, the
	 * signed-in user's profile is loaded instead.
	 */
	private String userName;
	private String userId;

	/**
	 * Last successful result, stored so the adapter's header can read its name and avatar; a later
	 * failed load does not clear it.
	 */
	private UserProfile profile;
	
    /**
     * Card adapter created fresh for each successful load; rows must be assigned before c() runs,
     * since c() iterates it directly.
     */
    public final class ProfileCardAdapter extends it.gmariotti.cardslib.library.prototypes.a_2 {
    	public ProfileCardAdapter(Context context) {
			super(context);
		}

		List<ProfileRow> rows;

    	/**
    	 * Replaced with a new list by each call to c().
    	 */
    	private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;
    	
    	/**
    	 * Header card whose layout holds the avatar and title views that a() looks up.
    	 */
    	public final class HeaderInfoCard extends it.gmariotti.cardslib.library.a.i {
    		/**
    		 * Null or empty selects the theme's default avatar drawable instead of a network
    		 * image.
    		 */
    		public String avatarUrl;
    		
    		public HeaderInfoCard(Context context) {
                super(context, R.layout.forum_profile_cardwithlist_header_info);
            }

            @Override
            public void a(View view) {
                if (view != null) {

                	 SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    //If Card has got an avatar set it
                    if (avatarView != null) {
                    	try {
                    		// An empty URL shows the bundled dark or light default avatar
                    		// according to the theme's primary background; otherwise the URL is
                    		// loaded. Passing the old controller lets Fresco reuse it, and
                    		// animations never autoplay.
                    		if (TextUtils.isEmpty(avatarUrl)) {
                    			if (context.settings.theme.PrimaryBgColor.equals("DARK"))
                    				avatarView.setController(Fresco.newDraweeControllerBuilder()
                    						.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                    						.setAutoPlayAnimations(false)
                    						.setOldController(avatarView.getController())
                    						.build());
                    			else 
                    				avatarView.setController(Fresco.newDraweeControllerBuilder()
                    						.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                    						.setAutoPlayAnimations(false)
                    						.setOldController(avatarView.getController())
                    						.build());
                    		}
                    		else {
                    			avatarView.setController(Fresco.newDraweeControllerBuilder()
                    					.setUri(Uri.parse(avatarUrl))
                    					.setAutoPlayAnimations(false)
                    					.setOldController(avatarView.getController())
                    					.build());
                    		}
                    	} catch (Exception e) {
                    		// A bad URL or image setup error is reported rather than thrown, so
                    		// the title below is still set.
                    		ErrorReporter.report(e);
                    	}
                    }
            	    
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);

                    //If Card has a title, set it
                    if (title != null) {
                    	// Shows the value the adapter's a() stored: the display name, or the info
                    	// string when there is none.
                    	title.setText(A);
                    	
                    	// Title color follows the same DARK or light check as the avatar.
                    	if (context.settings.theme.PrimaryBgColor.equals("DARK"))
                    		title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    	else 
                    		title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    	
    	/**
    	 * One list row; c() copies its label and value from a ProfileRow and gives every row the
    	 * same list icon.
    	 */
    	public final class RowCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
    		public String label;
    		public String value;
    		public int iconRes;
    		
    		 public RowCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
    	            super(parentCard);
    	            
    	            // Tapping a row shows its full value in a long toast, which matters because
    	            // the row view cuts values longer than 20 characters.
    	            a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
    	                @Override
    	                public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
    	                    // The cast holds because c() creates only RowCard items.
    	                    RowCard rowCard = (RowCard)card;
    	                    Toast.makeText(context, rowCard.value, Toast.LENGTH_LONG).show();
    	                }

    	            	
    	            });
    	    }
    	}
    	
		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			HeaderInfoCard card = new HeaderInfoCard(v);

			// Falls back to the info string when no profile has loaded yet or it has no display
			// name.
			if (profile == null || TextUtils.isEmpty(profile.displayName)) {		
				card.A = getString(R.string.info);
			}
			else {
				card.A = profile.displayName;
			}
			
			// Empty avatar URLs become null so HeaderInfoCard takes its default-avatar branch.
			if (profile == null || TextUtils.isEmpty(profile.avatarUrl)) {
				card.avatarUrl = null;
			}
			else {
				card.avatarUrl = profile.avatarUrl;
			}

			return card;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Each call starts a new list, so repeated calls do not duplicate rows.
			cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// Keeps the order built in onPostExecute: online status, the two dates, the three
			// counts, then extra rows.
			for (ProfileRow row : rows) { 
				RowCard rowCard = new RowCard(this);
				rowCard.label = row.label;
				rowCard.value = row.value;
				rowCard.iconRes = R.drawable.ic_view_list_grey600_18dp;

				cards.add(rowCard);
			} 

			return cards;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {
			// convertView is expected to come from the layout d() returns, which holds these three
			// ids.
			TextView listRowLabel = ((TextView) convertView.findViewById(R.id.row_label));
			TextView listRowValue = ((TextView) convertView.findViewById(R.id.row_value));
			ImageView listRowIco = ((ImageView) convertView.findViewById(R.id.icon));

			RowCard rowObject = (RowCard) card;
			listRowLabel.setText(rowObject.label);
			// Values longer than 20 characters keep their first 19 and gain an ellipsis: a
			// 25-character date shows 19 characters plus "...", while a value of exactly 20
			// characters shows whole.
			if (rowObject.value.length() > 20) listRowValue.setText(rowObject.value.substring(0, 19) + "...");
			else listRowValue.setText(rowObject.value);
			listRowIco.setImageResource(rowObject.iconRes);
			listRowIco.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			// Row layout follows the same DARK or light theme check used elsewhere in this
			// fragment.
			if (context.settings.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_profile_cardwithlist_item_dark;
			else
				return R.layout.forum_profile_cardwithlist_item_light;
		}
    }
    
    /**
     * Loads the profile and fills the card; a new instance is made for every load and kept in
     * loadTask so refresh can check its status.
     */
    private final class ProfileLoadTask extends AsyncTaskBase {

        @Override
        protected void onPostExecute(Object result) {
        	// The cast matches loadProfile's return type; null means no profile was requested or
        	// an exception was reported.
        	ServiceResult<UserProfile> serviceResult = (ServiceResult<UserProfile>) result;
        	// Stops if the fragment was detached during the load, since getString and the view
        	// calls below need an attached fragment.
        	if (!isAdded()) return;

            // Success needs a non-null result flagged success with data; any other outcome hides
            // the card and shows the empty view.
            if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
            	// Stored on the fragment so the adapter's header can read the name and avatar.
            	profile = serviceResult.data;
            	
            	List<ProfileRow> rows = new ArrayList<ProfileRow>();

            	// Each optional field adds a row only when present; for example online true and
            	// postCount 12, with the rest null, give two rows showing the yes string and 12.
            	if (profile.online != null) {
            		ProfileRow row = new ProfileRow();
            		row.label = getString(R.string.online);
            		row.value = profile.online ? getString(R.string.yes) : getString(R.string.no);
            		rows.add(row);
            	}
            	
            	if (profile.lastActivity != null) {
            		ProfileRow row = new ProfileRow();
            		row.label = getString(R.string.last_activity);
            		// Dates are formatted in the device's default time zone.
            		row.value = DateFormatter.formatDateTime(context, profile.lastActivity, TimeZone.getDefault());
            		rows.add(row);
            	}
            	
            	if (profile.registerDate != null) {
            		ProfileRow row = new ProfileRow();
            		row.label = getString(R.string.register_on);
            		row.value = DateFormatter.formatDateTime(context, profile.registerDate, TimeZone.getDefault());
            		rows.add(row);
            	}
            	
            	if (profile.postCount != null) {
            		ProfileRow row = new ProfileRow();
            		row.label = getString(R.string.post_count);
            		row.value = profile.postCount.toString();
            		rows.add(row);
            	}
            	
            	if (profile.followingCount != null) {
            		ProfileRow row = new ProfileRow();
            		row.label = getString(R.string.following_count);
            		row.value = profile.followingCount.toString();
            		rows.add(row);
            	}
            	
            	if (profile.followerCount != null) {
            		ProfileRow row = new ProfileRow();
            		row.label = getString(R.string.follower_count);
            		row.value = profile.followerCount.toString();
            		rows.add(row);
            	}
            	
            	// Extra rows are copied only when both label and value are non-empty, which also
            	// keeps every row value non-null for the adapter's length check.
            	if (profile.extraRows != null) {
                	for (ProfileRow extraRow : profile.extraRows) {
                		if (!TextUtils.isEmpty(extraRow.label) && !TextUtils.isEmpty(extraRow.value)) {
                			ProfileRow row = new ProfileRow();
                    		row.label = extraRow.label;
                    		row.value = extraRow.value;
                    		rows.add(row);
                		}
                	}
            	}
            	
            	// A successful load that yields no rows is shown the same way as a failed one.
            	if (rows.size() > 0) {         	
	                // A new adapter per load, so rows from an earlier load are never kept.
	                ProfileCardAdapter profileCardAdapter = new ProfileCardAdapter(context);
	                profileCardAdapter.rows = rows;
	                profileCardAdapter.w();

	                // The first load attaches the adapter with setCard; once the view already
	                // holds a card, the else branch is taken instead.
	                if (statsCard.getCard() == null)
	                	statsCard.setCard(profileCardAdapter);
	                else 
	                	statsCard.a(profileCardAdapter);
	                
	                statsCard.setVisibility(View.VISIBLE);
	                emptyView.setVisibility(View.GONE);
            	}
            	else {
                	statsCard.setVisibility(View.GONE);
                	emptyView.setVisibility(View.VISIBLE);
            	}
            }
            else {
            	statsCard.setVisibility(View.GONE);
            	emptyView.setVisibility(View.VISIBLE);
            	
            	 //Write error message
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                	Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                }
            }

            // Runs after every outcome: the progress bar fades out and ProgressHideListener hides
            // it when the fade ends; skipped when the fragment has no view.
            try {
            	if (getView() != null) {
					ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));
					Animation outAnimation = AnimationUtils.loadAnimation(getActivity(),
							R.anim.fade_out_fast);
					outAnimation.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(outAnimation);
            	}
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground() {
        	return loadProfile();
        }

        private ServiceResult<UserProfile> loadProfile() {
        	// Stays null when no user is named and none is signed in, or when any step throws;
        	// onPostExecute then shows the empty view with no toast.
        	ServiceResult<UserProfile> serviceResult = null;

        	try {
        		// The forum config is loaded once if it was never loaded.
        		if (module.config == null) {
    				context.forumManager.loadForumConfig(moduleId);
        		}
        		
            	// A user named by name or id takes priority over the signed-in user; either value
            	// may be null as long as the other is set.
            	if (userName != null || userId != null) {
            		serviceResult = context.forumManager.getProfile(moduleId, userName, userId);
            	}
            	else {
	        		// When the module has no user, this restores the stored cookie and settings
	        		// if needed, then loads the user. The profile is fetched only if
	        		// isSignedIn() then holds.
	        		if (module.user == null) {
	        			// The saved cookie and settings are restored only when the manager holds
	        			// no cookie, so a cookie it already has is kept.
	        			if (!context.forumManager.hasCookie()) {
		        			String cookie = context.forumPreferences.getCookie(module);
		        			String settings = context.forumPreferences.getSettings(module);
		        			context.forumManager.setCookie(cookie, settings);
	        			}
	        			context.forumManager.loadUser(moduleId);
	        		}
	        		
	        		if (module.isSignedIn()) {
	    				// Uses the name and id of the module's current user.
	    				serviceResult = context.forumManager.getProfile(moduleId, module.user.userName, module.user.userId);
	        		}
            	}
        		
        	} catch (Exception ex) {
        		ErrorReporter.report(ex);
        	}
        	
        	return serviceResult;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress bar before loading; if the view is not available, the exception
            // is reported instead of thrown.
            try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        //Has option menu
        setHasOptionsMenu(true);

    	// Requires the application object to be an ApplicationContext; every later step in this
    	// fragment reads settings or the forum manager through it.
    	context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v;
    	// Picks the dark or light layout from the theme's primary background.
    	if (context.settings.theme.PrimaryBgColor.equals("DARK"))
			v = inflater.inflate(R.layout.forum_profile_dark, null);
		else 
			v = inflater.inflate(R.layout.forum_profile_light, null);
    	return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
        // pull out the parameters
        Bundle args = getArguments();
        // getArguments must not be null here; a missing module id reads as 0.
        this.moduleId = args.getLong("ARG_MODULE_ID");

        // containsKey is true even for a null value, and ForumProfileTabsFragment always puts both
        // keys, so both can stay null and the signed-in user's profile is then loaded.
        if (args.containsKey("ARG_USER_NAME"))
        {
            this.userName = args.getString("ARG_USER_NAME");
        }
        if (args.containsKey("ARG_USER_ID"))
        {
            this.userId = args.getString("ARG_USER_ID");
        }
        
		// Must be set before the task starts, since loadProfile reads the module's config and
		// user.
		this.module = context.forumManager.getModule(moduleId);
		
		// Looked up through the activity's view hierarchy; both views start hidden until
		// onPostExecute picks which one to show.
		statsCard = (CardViewNative)getActivity().findViewById(R.id.card_profile_stats);
		statsCard.setVisibility(View.GONE);
		
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// Initial load; later loads come from the refresh item or onActivityResult.
		loadTask = new ProfileLoadTask();
		loadTask.execute();
    }

    /**
     * Hides the progress bar once its fade-out ends, since the fade alone does not change the
     * bar's visibility.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		private ProgressBar progressBar;

		@Override
		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	
		inflater.inflate(R.menu.forum_profile_option_menu, menu);
		
		// Register the search listeners, and pick the icons that contrast with the action bar color
		try {
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			MenuItem search = menu.findItem(R.id.menu_search);
			SearchView searchView = (SearchView) search.getActionView();
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
			// White icons are used when the contrast color for the action bar background is white,
			// black ones otherwise; an unparsable color or a missing item is reported and leaves
			// the menu's default icons.
			if (ColorUtils.getContrastColor(Color.parseColor(context.settings.theme.ActionBarBgColor)) == Color.WHITE) {
				refresh.setIcon(R.drawable.ic_refresh_white_24dp);
				search.setIcon(R.drawable.ic_search_white_24dp);
			}
			else {
				refresh.setIcon(R.drawable.ic_refresh_black_24dp);
				search.setIcon(R.drawable.ic_search_black_24dp);
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle item selection
		switch (item.getItemId()) {
        case R.id.menu_refresh:      
        	// Starts a new load only when none exists or the last one has finished, so repeated
        	// taps during a load never overlap.
        	if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED)
    		{
    			loadTask = new ProfileLoadTask();
    			loadTask.execute();
    		}
            break;
		}
	
		// The superclass result is returned even when refresh was handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {	
			// Request code 111 always reloads, without the status check that refresh uses.
			case 111:
				loadTask = new ProfileLoadTask();
    			loadTask.execute();
				
				break;
			
			default:
				break;
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView perform its default close behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens the search screen for this module with the submitted query; returning true marks
		// the submission as handled.
		Intent searchIntent = new Intent(context, ForumSearchActivity.class);
		searchIntent.putExtra("ARG_MODULE_ID", moduleId);
		searchIntent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(searchIntent);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

}
