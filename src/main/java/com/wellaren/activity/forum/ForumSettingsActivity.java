/*
 * Opens the forum settings in a fragment that fills the screen, and the fragment reads the
 * intent's extras as its arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.common.ThemeHelper;
import com.wellaren.forum.ForumSettingsFragment;

/**
 * Hosts ForumSettingsFragment, with the intent's extras as its arguments.
 */
public class ForumSettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		if (savedInstanceState == null) {
			// A bundle even without extras: the fragment closes the screen when ARG_MODULE_ID is missing.
			ForumSettingsFragment fragment = new ForumSettingsFragment();
			fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
			// The add runs only on a fresh start, so a recreated screen keeps its one restored
			// fragment instead of stacking a second.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
