/*
 * Robolectric tests of the settings activity. Each test builds a fresh activity, asks preferences
 * for their row views against the activity's list view, and then clicks or touches widgets in
 * those rows. It checks the results in the default shared preferences and in the preferences'
 * enabled state. One test writes a stored value first and rebuilds the activity so that the new
 * activity reads the value when it is created. A recursive finder picks the first usable widget of
 * a type in any row, so the scrolling test works whatever the row layout is.
 */
package com.quatevo.wallpaper.synergy;

import static org.junit.Assert.*;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatevo.leengl.preferences.RadioGroupPreference;
import com.quatevo.leengl.preferences.SeekBarPreference;
import com.quatevo.wallpaper.synergy.preferences.ThemeCheckColorPickerPreference;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynergySettingsTest {
	/**
	 * Taken through its lifecycle to a visible state by setup(). Not final, so a test can replace
	 * it with an activity created after a preference write.
	 */
	private SynergySettings activity = Robolectric.buildActivity(SynergySettings.class).setup().get();
	/**
	 * Must be declared after activity, because field initializers run in order and an earlier one
	 * would see a null context.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	/**
	 * Passing null as the view to reuse makes the preference build a new row each call, so a click
	 * on one returned row does not reach a row returned before.
	 */
	private ViewGroup row(String key) {
		return (ViewGroup) activity.findPreference(key).getView(null, activity.getListView());
	}

	@Test
	public void opensWithEveryKeyAndPersistsChanges() {
		// The key is the assertion message, so a failure names the preference that is missing from
		// the screen.
		for (String key : ("theme scanner_color wave_color0 wave_color1 wave_color2 wave_color3 wave_color4 wave_color5 wave_color6 wave_color7 wave_color8 wave_color9 wave_color_mode "
				+ "scanner_speed wave_speed wave_number show_direct_button button_position h_adjustment v_adjustment sets_scrolling_mode").split(" "))
			assertNotNull(key, activity.findPreference(key));
		// Nothing has been clicked yet, so this requires the default scrolling mode to be stored
		// as soon as the screen opens, not only shown.
		assertEquals("auto", prefs.getString("sets_scrolling_mode", null));

		ViewGroup group = row("button_position");
		// Radio buttons are found by a tag equal to the value they store, so clicking the one
		// tagged bottomleft must store "bottomleft".
		group.findViewWithTag("bottomleft").performClick();
		assertEquals("bottomleft", prefs.getString("button_position", null));
		// The group is single choice: topright, checked before the click, must now be unchecked.
		assertFalse(((CompoundButton) group.findViewWithTag("topright")).isChecked());
	}

	@Test
	public void dependantFollowsItsRadioGroup() {
		assertTrue(activity.findPreference("wave_color3").isEnabled());
		// wave_color3 depends on the mode group. "random" disables it and "predefined" enables it
		// again on the same preference object, without rebuilding the activity.
		row("wave_color_mode").findViewWithTag("random").performClick();
		assertFalse(activity.findPreference("wave_color3").isEnabled());
		row("wave_color_mode").findViewWithTag("predefined").performClick();
		assertTrue(activity.findPreference("wave_color3").isEnabled());
	}

	@Test
	public void themeChangeRethemesPickers() {
		// A theme click on one row must reach other preferences: wave_color9 reports the new
		// theme, and child 3 of a freshly built scanner_color row shows that theme's colour.
		row("theme").findViewWithTag("techno").performClick();
		assertEquals("techno", ((ThemeCheckColorPickerPreference) activity.findPreference("wave_color9")).getThemeName());
		// The swatch follows the title and the widget frame.
		assertEquals(0xFFFDAA56, ((ColorDrawable) row("scanner_color").getChildAt(3).getBackground()).getColor());
	}

	@Test
	public void dependantStartsDisabledWhenItsValueIsNotStored() {
		// commit writes synchronously, so the activity built next already reads "random". This
		// checks the enabled state at creation, not a reaction to a click.
		prefs.edit().putString("wave_color_mode", "random").commit();
		// Replacing the field makes the assertion below look at the activity created after the
		// write.
		activity = Robolectric.buildActivity(SynergySettings.class).setup().get();
		assertFalse(activity.findPreference("wave_color0").isEnabled());
	}

	@Test
	public void seekBarRunsFromMinimumAndPersistsOnlyUserChanges() {
		ViewGroup view = row("h_adjustment");
		// The bar is the second child of the row's third child; a change to the row layout breaks
		// this path.
		SeekBar bar = (SeekBar) ((ViewGroup) view.getChildAt(2)).getChildAt(1);
		// The assertions below pin progress as offset by 10 from the stored value: progress 15 is
		// stored as 5, so the bar's 0 to 20 covers -10 to 10, and progress 10 is 0.
		assertEquals(20, bar.getMax());
		assertEquals(10, bar.getProgress());
		SeekBarPreference preference = (SeekBarPreference) activity.findPreference("h_adjustment");
		// fromUser false, as when code moves the bar, must leave the key unstored.
		preference.onProgressChanged(bar, 15, false);
		assertFalse(prefs.contains("h_adjustment"));
		preference.onProgressChanged(bar, 15, true);
		assertEquals(5, prefs.getInt("h_adjustment", 0));
		// Child 1 of the row is the value label, which must show the stored 5, not the progress
		// 15.
		assertEquals("5", ((TextView) view.getChildAt(1)).getText().toString());
	}

	/** The row's first view of the type; a radio button only when it is unchecked. */
	private static View find(View view, Class<?> type) {
		// Walks depth first, the view itself before its children in order. Checked radio buttons
		// are skipped because clicking one would change nothing, and the scrolling test needs
		// every click to change the value.
		if (type.isInstance(view) && !(view instanceof RadioButton && ((RadioButton) view).isChecked()))
			return view;
		// The instanceof check sits in the loop condition, so a plain View runs no iterations and
		// falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void everyRowShowsAndChangesItsOwnKeyWhileScrolling() {
		ListView list = activity.getListView();
		// Each pass makes a different row first, so rows are recycled onto other preferences, and
		// every visible row is checked to still write only its own key.
		for (int top = 0; top < list.getCount(); top++) {
			list.setSelection(top);
			// Idling the main looper lets the list lay out for the new selection; without it, the
			// children would still be those of the previous pass.
			shadowOf(getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				// Child c shows the item at the first visible position plus c, which pairs each
				// row view with its preference.
				Preference preference = (Preference) list.getItemAtPosition(list.getFirstVisiblePosition() + c);
				View row = list.getChildAt(c);
				// Copied into a HashMap so that entries can be removed below without touching what
				// getAll returned.
				Map<String, ?> before = new HashMap<>(prefs.getAll());
				if (preference instanceof RadioGroupPreference) {
					find(row, RadioButton.class).performClick();
				} else if (preference instanceof SeekBarPreference) {
					// The first text view in a seek bar row must be the title of the preference it
					// is paired with, which catches a recycled row still bound to another
					// preference.
					assertEquals(preference.getTitle(), ((TextView) find(row, TextView.class)).getText().toString());
					View bar = find(row, SeekBar.class);
					// A press and release at 20% or 90% of the bar's width, alternating with each
					// pass. A row stays visible over several passes, and touching the same spot
					// twice would store the same value, failing the change check.
					for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
						bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.getWidth() * (top % 2 == 0 ? 0.2f : 0.9f), 1, 0));
				} else
					continue;
				Map<String, ?> after = new HashMap<>(prefs.getAll());
				// Removing the key from both maps returns its old and new values, which must
				// differ. It also drops the key from the comparison on the next line.
				assertNotEquals(preference.getKey(), before.remove(preference.getKey()), after.remove(preference.getKey()));
				// With the row's own key removed, all other entries must be unchanged, so a row
				// that writes to another key fails here, naming the row's key.
				assertEquals(preference.getKey(), before, after);
			}
		}
	}
}
