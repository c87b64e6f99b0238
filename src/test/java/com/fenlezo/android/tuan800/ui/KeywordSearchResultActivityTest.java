/*
 * Opens keyword search results for 涮肉 and waits for a matching deal to show. Typing 影 into the
 * search box must then bring 星光影城IMAX电影票 within 5000 ms, so text typed after opening starts a new
 * lookup.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class KeywordSearchResultActivityTest {

	@Test
	public void typedWordBringsItsSuggestions() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordSearchResultActivity.class).putExtra("keyword", "涮肉");
		KeywordSearchResultActivity results = Robolectric.buildActivity(KeywordSearchResultActivity.class, intent).setup().get();
		assertTrue(Screens.until(() -> Screens.shown(results).contains("老北京涮肉双人套餐"), 5000));

		((EditText) results.findViewById(R.id.et_search_box_date)).setText("影");
		assertTrue(Screens.until(() -> Screens.shown(results).contains("星光影城IMAX电影票"), 5000));
	}
}
