/*
 * Tests the theme colour pickers on the settings screen: through the picker dialog, through
 * setColor, and through a row's last widgets, the clear button and, for the check variant, the
 * check box. Each test reads the string stored under the key. That string holds a "theme|AARRGGBB"
 * entry per theme, plus a true or false flag in the check variant, and only the selected theme's
 * entry may change.
 */
package com.quatevo.wallpaper.synergy.preferences;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quatevo.leengl.Id;
import com.quatevo.wallpaper.synergy.SynergySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorPickerPreferenceTest {
	private final SynergySettings activity = Robolectric.buildActivity(SynergySettings.class).setup().get();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	@Test
	public void dialogStoresColourForCurrentThemeOnly() {
		ViewGroup row = (ViewGroup) activity.findPreference("scanner_color").getView(null, activity.getListView());
		// Child 3 of the row is the colour swatch, which opens the dialog.
		row.getChildAt(3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View palette = dialog.findViewById(Id.color_picker_view);
		// Gives the palette a size, so the touch at (1, 1) lands in its top left cell.
		palette.layout(0, 0, 120, 40);
		// The top left cell of the palette is white.
		palette.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Touching the palette stores nothing. The value is written, and the dialog closed, only
		// when the new-colour panel is clicked.
		assertNull(prefs.getString("scanner_color", null));
		dialog.findViewById(Id.new_color_panel).performClick();

		assertFalse(dialog.isShowing());
		// Only info, the theme in effect, turns white; every other theme keeps its own colour.
		assertEquals("info|FFFFFFFF;techno|FFFDAA56;nature|FFAAF4FF;chemistry|FF00FFD0;space|FF98DBFF;heart|FFACF7FE;", prefs.getString("scanner_color", null));
	}

	@Test
	public void clearButtonRestoresDefaultAndCheckBoxItsFlag() {
		ThemeCheckColorPickerPreference picker = (ThemeCheckColorPickerPreference) activity.findPreference("wave_color2");
		picker.selectTheme("space");
		ViewGroup row = (ViewGroup) picker.getView(null, activity.getListView());
		picker.setColor(0xFF123456);
		// setColor writes only space's entry and leaves its flag true.
		assertTrue(prefs.getString("wave_color2", null).contains("space|FF123456|true;"));

		// The row ends with the swatch, the check box and the clear button.
		row.getChildAt(row.getChildCount() - 1).performClick();
		// Clear restores space's default colour and leaves the flag as it was.
		assertTrue(prefs.getString("wave_color2", null).contains("space|FF00FFDC|true;"));
		row.getChildAt(row.getChildCount() - 2).performClick();
		// The check box, second to last, flips only the flag and keeps the colour.
		assertTrue(prefs.getString("wave_color2", null).contains("space|FF00FFDC|false;"));
	}

	@Test
	public void pickersWithoutXmlDefaultFallBackToBlack() {
		ThemeColorPickerPreference picker = new ThemeColorPickerPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "plain_color").build());
		ThemeCheckColorPickerPreference check = new ThemeCheckColorPickerPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "plain_check").build());
		// A theme may be chosen before the stored value is loaded.
		picker.selectTheme("space");
		check.selectTheme("space");
		// Adding the pickers to the screen attaches them to its preference manager, which they
		// need to store values under their keys.
		activity.getPreferenceScreen().addPreference(picker);
		activity.getPreferenceScreen().addPreference(check);

		ViewGroup row = (ViewGroup) picker.getView(null, activity.getListView());
		picker.setColor(0xFF123456);
		// With no XML default, every theme gets FF000000, and only the selected space entry takes
		// the colour set.
		assertEquals("info|FF000000;techno|FF000000;nature|FF000000;chemistry|FF000000;space|FF123456;heart|FF000000;", prefs.getString("plain_color", null));
		row.getChildAt(row.getChildCount() - 1).performClick();
		assertTrue(prefs.getString("plain_color", null).contains("space|FF000000;"));

		row = (ViewGroup) check.getView(null, activity.getListView());
		check.setColor(0xFF123456);
		row.getChildAt(row.getChildCount() - 1).performClick();
		// Clearing the check variant gives black and an unchecked flag for space.
		assertTrue(prefs.getString("plain_check", null).contains("space|FF000000|false;"));
	}
}
