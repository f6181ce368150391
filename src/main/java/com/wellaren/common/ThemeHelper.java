/*
 * Tints an activity's action bar with the colour named in the app's theme settings; the activities
 * call it right after super.onCreate.
 */
package com.wellaren.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

public final class ThemeHelper {

	/**
	 * Colours the activity's action bar with the theme's ActionBarBgColor.
	 */
	public static void apply(Activity activity) {
		ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		// An activity themed without an action bar gets null here and is left as it is.
		if (actionBar != null) {
			String color = ((ApplicationContext) activity.getApplicationContext()).settings.theme.ActionBarBgColor;
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		}
	}
}
