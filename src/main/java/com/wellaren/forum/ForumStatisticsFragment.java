/*
 * Shows a forum module's statistics on a card with one row per available figure. A load runs in
 * the background when the fragment's activity is created, when the refresh item is picked while no
 * load is running, and when an activity result with request code 111 arrives. StatisticsLoadTask
 * shows the progress bar and calls loadStatistics off the main thread; loadStatistics loads the
 * forum config first if the module has none, then fetches the statistics. On completion each
 * non-null figure becomes a labelled, number-formatted ProfileRow; any rows go to a StatisticsCard
 * in the shared card view, otherwise the empty view shows, with the service message as a toast on
 * failure. The card, its header and its rows pick dark or light resources from the theme's
 * PrimaryBgColor, and tapping a row toasts its full value.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.wellaren.common.service.ServiceResult;
import com.wellaren.task.AsyncTaskBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.popular.funny.picture.tumblr.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Found in the activity's view tree in onActivityCreated and kept hidden until a load yields
     * at least one row.
     */
    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * Latest load started; the refresh item checks its status so a second load does not start
     * while one is still running.
     */
    private StatisticsLoadTask loadTask;

    private ForumModule module;
    protected ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument; Bundle.getLong gives 0 when the key is absent.
     */
    protected long moduleId;

    @Override
	public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Asks for onCreateOptionsMenu to be called, so the refresh item appears.
        this.setHasOptionsMenu(true);

        // ApplicationContext holds the settings and forum manager that every later step reads, so
        // it must be set here before onCreateView runs.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v;

        // Any PrimaryBgColor other than exactly "DARK" gets the light layout; the same test picks
        // the header title colour and the row layout.
        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
            v = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            v = inflater.inflate(R.layout.forum_statistics_light, null);
        }

        return v;
    }

    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle bundle = this.getArguments();
        moduleId = bundle.getLong("ARG_MODULE_ID");
        module = appContext.forumManager.getModule(moduleId);
        
        // Views are looked up through the activity rather than getView(), and both start hidden so
        // neither shows before the first result arrives.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }



    @Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        
        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
	 		// Picks the icon that contrasts with the action bar: a white contrast colour gives the
	 		// white icon, anything else the black one. An unparsable colour string makes
	 		// parseColor throw; the error is reported and the menu's own icon stays.
	 		int tone = ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor));
			if (tone == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}        	
        }
        catch (Exception ex)
        {
        	ErrorReporter.report(ex);
        }
	}
    
    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh is ignored while a load is running, so two tasks cannot both update the
			// card.
			if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		// The item goes to the superclass whether or not it was handled here.
		return super.onOptionsItemSelected(item);
	}
        
    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        
        // Request code 111 reloads without the status check used by refresh.
        switch(requestCode) { 
        case 111: 
	        loadTask = new StatisticsLoadTask();
	        loadTask.execute();
            break; 
        } 
    } 
    
    private final class StatisticsLoadTask extends AsyncTaskBase {
	 		
	 		@Override
	 		protected final void onPreExecute() {
	 			try
	 			{
		            // getView() can be null once the view is gone; the exception is reported and
		            // the load still goes ahead.
		            ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
		            bar.setVisibility(View.VISIBLE);
	 			}
	 			catch (Exception ex)
	 			{
	 				ErrorReporter.report(ex);
	 			}
	 		}
	 		
			@Override
			protected final Object doInBackground() {
				// A null return means loadStatistics threw and the error was already reported.
				return loadStatistics();
			}

	 		@Override
	 		protected final void onPostExecute(Object result) {
	            @SuppressWarnings("unchecked")
				ServiceResult<ForumStatistics> forumStatistics = (ServiceResult<ForumStatistics>) result;
	            
		        // Nothing is touched once the fragment is detached, since getString and
		        // getActivity need an attached fragment.
		        if (isAdded())
		        {
		            if (forumStatistics != null && forumStatistics.success && forumStatistics.data != null) {
		                // The default-locale format groups digits, e.g. 1234567 becomes
		                // "1,234,567" in an English locale.
		                DecimalFormat formatter = new DecimalFormat();
		                
		                List<ProfileRow> items = new ArrayList<ProfileRow>();
		                
		                // Each figure is added only when the result carries it, so the card holds
		                // zero to six rows in this fixed order.
		                if (forumStatistics.data.totalThreads != null) {
		                	ProfileRow item = new ProfileRow();
	                    	item.label = getString(R.string.total_threads);
	                    	item.value = formatter.format(forumStatistics.data.totalThreads);
	                    	items.add(item);
		                }
		            
		                if (forumStatistics.data.totalPosts != null) {
		                	ProfileRow item = new ProfileRow();
	                    	item.label = getString(R.string.total_posts);
	                    	item.value = formatter.format(forumStatistics.data.totalPosts);
	                    	items.add(item);
		                }
		            
		                if (forumStatistics.data.totalMembers != null) {
		                	ProfileRow item = new ProfileRow();
	                    	item.label = getString(R.string.total_members);
	                    	item.value = formatter.format(forumStatistics.data.totalMembers);
	                    	items.add(item);
		                }
	
		                if (forumStatistics.data.activeMembers != null) {
		                	ProfileRow item = new ProfileRow();
	                    	item.label = getString(R.string.active_members);
	                    	item.value = formatter.format(forumStatistics.data.activeMembers);
	                    	items.add(item);
		                }
	
		                if (forumStatistics.data.totalOnline != null) {
		                	ProfileRow item = new ProfileRow();
	                    	item.label = getString(R.string.total_online);
	                    	item.value = formatter.format(forumStatistics.data.totalOnline);
	                    	items.add(item);
		                }
	
		                if (forumStatistics.data.guestOnline != null) {
		                	ProfileRow item = new ProfileRow();
	                    	item.label = getString(R.string.guest_online);
	                    	item.value = formatter.format(forumStatistics.data.guestOnline);
	                    	items.add(item);
		                }
		                
		                // A successful result with every figure null shows the empty view, just
		                // like a failure.
		                if (items.size() > 0)
		                {
			                StatisticsCard card = new StatisticsCard(appContext);
				            card.items = items;
				            card.w();
		                  
				            // The first load sets the card on the view; later loads hand the new
				            // card to the view's other method instead.
				            if (statisticsCard.getCard() == null)
				                statisticsCard.setCard(card);
				            else
				            	statisticsCard.a(card);
				            statisticsCard.setVisibility(View.VISIBLE); 
				            emptyView.setVisibility(View.GONE);
		                }
		                else
		                {
				            statisticsCard.setVisibility(View.GONE); 
				            emptyView.setVisibility(View.VISIBLE);
		                }
		            } else {
			            statisticsCard.setVisibility(View.GONE); 
			            emptyView.setVisibility(View.VISIBLE);
			            
			            // A null result, from a thrown exception, shows the empty view with no
			            // toast.
			            if (forumStatistics != null && forumStatistics.message != null && forumStatistics.message.length() > 0)
			            {
			            	Toast.makeText(getActivity(), forumStatistics.message, Toast.LENGTH_LONG).show();
			            }
		            }

			        try
			        {
			            // The bar is hidden only when the fade ends, through HideProgressListener,
			            // so it does not vanish before the animation plays.
			            if (getView() != null)
			            {
				            final ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
	
				            // Hide progress with fadeOut
				            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				            fadeOutAnimation.setAnimationListener(new HideProgressListener(bar));
				            bar.startAnimation(fadeOutAnimation);
			            }
		            }
		            catch (Exception ex)
		            {
		            	ErrorReporter.report(ex);
		            }
		        }
	 		}

			@Override
			protected final void onCancelled() {
		    }
	 	}
  
 	/**
 	 * Holds the bar it is given and makes it GONE once the fade-out ends; start and repeat events
 	 * change nothing.
 	 */
 	final class HideProgressListener implements Animation.AnimationListener {
 		private ProgressBar progressBar;

 		public HideProgressListener(ProgressBar progressBar) {
 			this.progressBar = progressBar;
 		}

 		@Override
 		public final void onAnimationEnd(Animation animation) {
 			progressBar.setVisibility(View.GONE);
 		}

 		@Override public final void onAnimationRepeat(Animation animation) { /* ignore */ }
 		@Override public final void onAnimationStart(Animation animation) { /* ignore */ }
 	}
 	
 	private ServiceResult<ForumStatistics> loadStatistics() {
 		ServiceResult<ForumStatistics> result = null;
		try
		{
			// Module data not loaded yet
			if (module.config == null) {
				// The statistics are fetched only after the forum config has been loaded once in
				// this case.
				appContext.forumManager.loadForumConfig(moduleId);
			}
			
			// Any exception here, including one from a null module returned by getModule, is
			// reported and leaves result null for onPostExecute.
			result = appContext.forumManager.fetchStatistics(moduleId);
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex);
		}
		
		return result;
 	}

    public final class StatisticsCard extends a_2
    {
		private List<c_2> rows;
		/**
		 * Must be assigned before c() runs, since c() iterates it directly; onPostExecute sets it
		 * right after constructing the card.
		 */
		List<ProfileRow> items;
		
		public StatisticsCard(final Context context) {
			super(context);
		}

		public final class StatisticsCardHeader extends i
		{
			public StatisticsCardHeader(final Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			public String iconUrl;

			@Override
			public final void a(View view)
			{
				// Returns early on a null view. The icon is hidden when iconUrl is empty, and the
				// header built in a() below never sets iconUrl, so there it stays hidden.
				if (view == null) return;

				SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (imageView != null)
				{
					if (TextUtils.isEmpty(iconUrl)) {
						imageView.setVisibility(View.GONE);
					} else {
						try
						{
							// Passing the old controller lets Fresco reuse it, and animated images
							// do not start on their own; a malformed URI is reported and the icon
							// keeps its previous state.
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
									.setAutoPlayAnimations(false)
									.setOldController(imageView.getController())
									.build());
						}
						catch (Exception ex)
						{
							ErrorReporter.report(ex);
						}
					}
				}

				TextView textViewTitle = (TextView) view.findViewById(R.id.card_header_title);
				if (textViewTitle != null) {
					textViewTitle.setText(A);

					if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
						textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		@Override
		protected final i a() {
			StatisticsCardHeader header = new StatisticsCardHeader(v);
			header.A = getString(R.string.statistics);
			return header;
		}
		
		@Override
		protected final void b() {
			a(false);
		}
    	
		@Override
		protected final List<c_2> c() {
			// Rebuilds the list from items on every call, one StatisticsRow per ProfileRow in the
			// same order, all with the same list icon.
			rows = new ArrayList<c_2>();

			for (ProfileRow row : items){
				StatisticsRow statisticsRow = new StatisticsRow(this);
				
				//main Title
				statisticsRow.label = row.label;
				statisticsRow.value = row.value;
				statisticsRow.iconResId = R.drawable.ic_view_list_grey600_18dp;
				
				rows.add(statisticsRow);
			}

			return rows;
		}

		@Override
		public final View a(c_2 row, View convertView) {
			TextView mainTextView = (TextView) convertView.findViewById(R.id.row_label);
			TextView subTextView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			//Retrieve data from the row object
			StatisticsRow statisticsRow = (StatisticsRow) row;
			mainTextView.setText(statisticsRow.label);
			
			// Values longer than 20 characters are cut to their first 19 plus "...", e.g. a
			// 25-character value shows as 22 characters; the row click listener toasts the full
			// value.
			if (statisticsRow.value.length() > 20)
				subTextView.setText(statisticsRow.value.substring(0, 19) + "...");
			else
				subTextView.setText(statisticsRow.value);
			
			icon.setImageResource(statisticsRow.iconResId);
			// Every icon gets the same fixed tint, with alpha 200 of 255.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public final int d() {
			// The row layout follows the same DARK test as the fragment layout.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		
	    public final class StatisticsRow extends a_3
	    {
			public String label;
			public String value;
			public int iconResId;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card)
			{
				super(card);
				
				// Show the full value when the row is clicked
				a(new OnRowClickListener());
			}			
	    }

	    
	    /**
	     * This class is used to manage click events on row
	     */
	    class OnRowClickListener implements d_2
	    {

	        @Override
	        public final void a(final c_2 row)
	        {
	        	// The cast holds because c() creates only StatisticsRow rows; the toast uses the
	        	// application context, so it needs no attached fragment.
	        	StatisticsRow statisticsRow = (StatisticsRow)row;
	            Toast.makeText(appContext, statisticsRow.value, Toast.LENGTH_LONG).show();
	        }
	    }
    }
}
