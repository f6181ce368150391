/*
 * Opens the forum statistics in a fragment that fills the screen, with the intent's extras handed
 * on as its arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.common.ThemeHelper;
import com.wellaren.forum.ForumStatisticsFragment;

/**
 * Hosts ForumStatisticsFragment, with the intent's extras as its arguments.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		// On recreation the fragment manager brings the fragment back, so adding it again would
		// stack two.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
