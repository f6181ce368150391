/*
 * Checks that the forum settings screen keeps one signature per module, under a preference key
 * ending in the module id, and that the screen closes when the intent has no module id.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.EditTextPreference;

import com.wellaren.activity.forum.ForumSettingsActivity;

import org.junit.Test;

public class SettingsScreenTest extends ForumTestBase {

	private EditTextPreference signature(long moduleId) {
		// Each call starts a new screen, so a text read back has come through storage, not through
		// the preference still on screen.
		ForumSettingsActivity activity = start(ForumSettingsActivity.class, new Intent().putExtra("ARG_MODULE_ID", moduleId));
		ForumSettingsFragment fragment = (ForumSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
		return (EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_" + moduleId);
	}

	@Test
	public void signatureIsStoredPerModuleAndShownAgain() {
		signature(1).setText("Cheers, Alice");
		assertEquals("Cheers, Alice", signature(1).getText());
		assertNull(signature(2).getText());
	}

	@Test
	public void screenClosesWithoutAModuleId() {
		ForumSettingsActivity activity = start(ForumSettingsActivity.class, new Intent());
		assertTrue(activity.isFinishing());
	}
}
