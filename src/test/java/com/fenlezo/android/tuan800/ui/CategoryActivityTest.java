/*
 * Stores two favourite category ids in preferences and checks that CategoryActivity shows the
 * names of both.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class CategoryActivityTest {

	@Test
	public void favouriteCategoriesShowOnTheirPage() {
		Screens.freshStart();
		Settings.systemInit();
		// food has its own icon, hairdressing has none
		PreferencesUtils.putString("favorite_categories", "1,30");
		Activity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		List<String> shown = Screens.shown(screen);
		// The full list of shown texts is the failure message, to show what appeared instead.
		assertTrue(shown.toString(), shown.contains("美食") && shown.contains("美发"));
	}
}
