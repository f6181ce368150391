/*
 * Shows forum settings from a preference resource for one forum module, storing the signature
 * under a key that includes the module id, so each module keeps its own. The theme is reapplied on
 * resume and after configuration changes.
 */
package com.wellaren.forum;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.common.ThemeHelper;
import com.wellaren.util.ErrorReporter;
import com.popular.funny.picture.tumblr.R;

public final class ForumSettingsFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
	protected long moduleId;
    private ApplicationContext context;
	private EditTextPreference signaturePref;
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeHelper.apply(getActivity());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The module id is read before super.onCreate; with no arguments it stays 0, while
        // arguments lacking the id finish the activity.
        context = (ApplicationContext)getActivity().getApplicationContext();

		try {
			Bundle extras = getArguments();

			if (extras != null) {
				if (extras.containsKey("ARG_MODULE_ID")) {
					this.moduleId = extras.getLong("ARG_MODULE_ID");
			    } else {
			   		getActivity().finish();
			    }
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.forum_settings);
		signaturePref = (EditTextPreference)findPreference("FORUM_SETTINGS_SIGNATURE");
		// Rekeys the signature per module, so module 42 uses FORUM_SETTINGS_SIGNATURE_42; the text
		// is then read again under the new key, giving null when nothing is stored yet.
		signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
	}

	@Override
	public void onResume() {
		// The theme is applied before super.onResume.
		ThemeHelper.apply(getActivity());
		super.onResume();
	}
}
