/*
 * Starts on the account screen of the first forum module in the settings, and rebuilds that screen
 * when the sign-in or sign-up screen returns. refreshNavigation replaces whatever fragment fills
 * the content area, so each call shows one new account screen built from the current session.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.common.ThemeHelper;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ForumAccountFragment;

/**
 * The launcher: the account screen of the settings' forum module.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		// Only on a fresh start: after recreation the fragment manager restores the account
		// fragment itself, and creating another would replace it.
		if (savedInstanceState == null) {
			refreshNavigation();
		}
	}

	/**
	 * Shows the account screen anew, so that it follows the current session.
	 */
	public void refreshNavigation() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).settings.forumModules.get(0).id);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign in (3) and sign up (7) may have started a session.
		if (requestCode == 3 || requestCode == 7) {
			refreshNavigation();
		}
	}
}
