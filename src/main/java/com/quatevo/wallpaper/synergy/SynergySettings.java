/*
 * A settings screen that keeps the theme color pickers in line with the "theme" preference.
 * onCreate reads the theme, defaulting to "info", then walks the whole preference tree, applying
 * that theme to every picker it finds and keeping the check pickers in a list. When the theme
 * preference changes, the stored picker and each listed check picker whose theme differs are
 * switched to the new theme.
 */
package com.quatevo.wallpaper.synergy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.quatevo.leengl.preferences.DependencyPreferenceActivity;
import com.quatevo.wallpaper.synergy.preferences.ThemeCheckColorPickerPreference;
import com.quatevo.wallpaper.synergy.preferences.ThemeColorPickerPreference;

import java.util.ArrayList;

public class SynergySettings extends DependencyPreferenceActivity {
	private String theme;
	private ArrayList<ThemeCheckColorPickerPreference> checkPreferences;
	private ThemeColorPickerPreference themeColorPicker;

	//builds a list of every ThemeCheckColorPickerPreference to retrieve easily
	private ArrayList<ThemeCheckColorPickerPreference> collectValuedPreferences(PreferenceGroup root) {
		ArrayList<ThemeCheckColorPickerPreference> retVal = new ArrayList<ThemeCheckColorPickerPreference>();
		int n = root.getPreferenceCount();
		for (int i = 0; i < n; i++) {
			Preference p = root.getPreference(i);
			// Groups are searched recursively, so pickers nested at any depth are found.
			if (p instanceof PreferenceGroup) {
				retVal.addAll(collectValuedPreferences((PreferenceGroup) p));
			}
			if (p instanceof ThemeCheckColorPickerPreference) {
				retVal.add((ThemeCheckColorPickerPreference) p);
				((ThemeCheckColorPickerPreference) p).selectTheme(theme);
			}
			// If the tree holds more than one such picker, only the last one visited is kept for
			// later theme changes.
			if (p instanceof ThemeColorPickerPreference) {
				themeColorPicker = (ThemeColorPickerPreference) p;
				((ThemeColorPickerPreference) p).selectTheme(theme);
			}
		}
		return retVal;
	}

	@Override
	protected int getPreferencesResId() {
		return R.xml.settings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme must be read before the tree is walked, because the walk applies it to each
		// picker.
		theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "info");
		checkPreferences = collectValuedPreferences(getPreferenceScreen());

	}

	//when the theme changes, also change the color for all the pickers
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if (key.equals("theme")) {
			theme = sharedPreferences.getString(key, "info");
			themeColorPicker.selectTheme(theme);
			for (ThemeCheckColorPickerPreference pref : checkPreferences) {
				// Pickers already showing the new theme are left untouched.
				if (!pref.getThemeName().equals(theme))
					pref.selectTheme(theme);
			}
		}
	}
}
