/*
 * Hosts a user's profile in three swipeable tabs: profile details, posts started by the user, and
 * replies by the user. Once the view exists, it reads the module id, user name and user id from
 * its arguments and styles the tab strip from the theme's action bar color. It then binds a
 * ProfilePagerAdapter to the pager through the child fragment manager. The adapter passes the same
 * module and user arguments to each tab's fragment, so every tab shows the same user.
 */
package com.wellaren.forum;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.model.forum.ForumModule;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayModes;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.astuetz.PagerSlidingTabStrip;
import com.popular.funny.picture.tumblr.R;

public final class ForumProfileTabsFragment extends AppBaseFragment {
	protected ApplicationContext context;

    public final class ProfilePagerAdapter extends FragmentPagerAdapter {

        /**
         * Built when the adapter is constructed, which needs an attached fragment for getString;
         * this order is the tab order that getItem's positions follow.
         */
        private final String[] TITLES = {getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies)};

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
        	// Three tabs, matching the cases in getItem.
        	return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
        	AppBaseFragment fragment = null;
            Bundle data;
            
            // Positions 1 and 2 both create a ProfilePostsFragment, differing only in display
            // mode; any other position, which in practice is 0, creates the profile details
            // fragment.
            if (position == 1) {
            	fragment = new ProfilePostsFragment();
            	data = new Bundle();
                data.putLong("ARG_MODULE_ID", moduleId);
                // userName and userId may be null; they are put unconditionally, so the child
                // always sees both keys present.
                data.putString("ARG_USER_NAME", userName);
                data.putString("ARG_USER_ID", userId);
                data.putSerializable("ARG_DISPLAY_MODE",  DisplayModes.ProfileDisplayMode.StartedBy);
                fragment.setArguments(data);
                fragment.setRetainInstance(true);
            }
            else if (position == 2) {
            	fragment = new ProfilePostsFragment();
            	data = new Bundle();
                data.putLong("ARG_MODULE_ID", moduleId);
                data.putString("ARG_USER_NAME", userName);
                data.putString("ARG_USER_ID", userId);
                data.putSerializable("ARG_DISPLAY_MODE",  DisplayModes.ProfileDisplayMode.RepliedBy);
                fragment.setArguments(data);
                fragment.setRetainInstance(true);
            }
            else {
	            // Gets no display mode argument, unlike the two posts tabs.
	            fragment = new ForumProfileFragment();
		
				data = new Bundle();
				data.putLong("ARG_MODULE_ID", moduleId);
				data.putString("ARG_USER_NAME", userName);
				data.putString("ARG_USER_ID", userId);
				fragment.setArguments(data);
				fragment.setRetainInstance(true);
            }
            return fragment;
        }
    }

	/**
	 * Copied from arguments in onViewCreated and passed on to each tab fragment by getItem.
	 */
	private long moduleId;

	private ProfilePagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;

	private String userName;

	private String userId;

	/**
	 * Looked up in onViewCreated; nothing else in this class reads it.
	 */
	private ForumModule module;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the application object to be an ApplicationContext, which supplies the settings
		// and forum manager used below.
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		// A failure reading the arguments or the module is reported, and setup continues with
		// whatever fields were already set.
		try {
	        // pull out the parameters
	        Bundle args = getArguments();
	        this.moduleId = args.getLong("ARG_MODULE_ID");
	        this.userName = args.getString("ARG_USER_NAME");
	        this.userId = args.getString("ARG_USER_ID");

			this.module = context.forumManager.getModule(moduleId);
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}
		
		tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		// Background uses the action bar color and text uses its contrast color, so tab labels
		// stay readable on any theme color; underline and dividers are made transparent.
		tabStrip.setBackgroundColor(Color
				.parseColor(context.settings.theme.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xFF96AA39);
		tabStrip.setIndicatorHeight(8);
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color
				.parseColor(context.settings.theme.ActionBarBgColor)));
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);

		pager = (ViewPager) v.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        
		// The child fragment manager keeps the tab fragments owned by this fragment.
		pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);
        
        // Converts 4 dp to pixels for the current display; at a density of 2.0 the margin is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Must follow setAdapter, since the tab strip reads its titles and count from the pager's
        // adapter.
        tabStrip.setViewPager(pager);

        // Page events reach this listener through the tab strip; every callback is empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
