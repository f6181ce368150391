/*
 * Opens a user's profile tabs in a fragment that fills the screen, passing the intent's extras on
 * unchanged as the fragment's arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.common.ThemeHelper;
import com.wellaren.forum.ForumProfileTabsFragment;

/**
 * Hosts ForumProfileTabsFragment, with the intent's extras as its arguments.
 */
public class ForumProfileActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		// Skipped after recreation, where the fragment manager restores the fragment together with
		// its arguments.
		if (savedInstanceState == null) {
			ForumProfileTabsFragment fragment = new ForumProfileTabsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
