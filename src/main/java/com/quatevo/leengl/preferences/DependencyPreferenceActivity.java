/*
 * Enables or disables preferences according to the string currently stored for a
 * RadioGroupPreference that they name as their dependency. onCreate inflates the screen, gathers
 * the preferences that implement DependencyValuesProvider, records an entry for each one that has
 * a radio-group dependency and a list of accepted values, and sets its first enabled state. While
 * the activity is resumed, it listens for shared preference changes and checks again the entries
 * whose radio group changed.
 */
package com.quatevo.leengl.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class DependencyPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	protected abstract int getPreferencesResId();

	/**
	 * Holds DependencyEntry objects and stays null until the first radio-group dependency is
	 * found, which is why onSharedPreferenceChanged checks it for null.
	 */
	private ArrayList dependencies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(getPreferencesResId());

		List<Preference> valuedPreferences = collectValuedPreferences(getPreferenceScreen());

		for (Preference valuedPreference : valuedPreferences) {
			CharSequence[] values = ((DependencyValuesProvider) valuedPreference).getDependencyValues();

			String dependencyKey = valuedPreference.getDependency();

			// A preference with no dependency key or no accepted values gets no entry here.
			if (dependencyKey == null || values == null)
				continue;

			Preference dependency = findPreference(dependencyKey);

			if (dependency instanceof RadioGroupPreference) {
				if (dependencies == null)
					dependencies = new ArrayList();

				DependencyEntry entry = new DependencyEntry(this, valuedPreference, (RadioGroupPreference) dependency);
				dependencies.add(entry);

				for (CharSequence value : values) {
					entry.values.add((String) value);
				}

				if (dependency.getSharedPreferences() == null)
					continue;

				String currentValue = dependency.getSharedPreferences().getString(dependencyKey, "");
				// A missing key reads as the empty string; with accepted values {"1","2"}, a
				// stored "2" enables the preference and a stored "0" disables it.
				valuedPreference.setEnabled(entry.values.contains(currentValue));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registration is paired with the unregister in onPause, so changes are only followed
		// while the activity is resumed.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (dependencies != null) {
			for (Object entriesObject : dependencies) {
				DependencyEntry entry = (DependencyEntry) entriesObject;

				// Several dependants may share one radio group, so every matching entry is updated
				// instead of stopping at the first one.
				if (!entry.dependency.getKey().equals(key))
					continue;

				String currentValue = sharedPreferences.getString(key, "");

				entry.dependent.setEnabled(entry.values.contains(currentValue));
			}
		}
	}

	/**
	 * Walks the tree depth first; if a nested group is itself a provider, its own providers are
	 * listed before it.
	 */
	private List collectValuedPreferences(PreferenceGroup group) {
		List<Preference> result = new ArrayList<Preference>();
		final int count = group.getPreferenceCount();

		for (int q = 0; q < count; q++) {
			Preference preference = group.getPreference(q);

			if (preference instanceof PreferenceGroup) {
				result.addAll(collectValuedPreferences((PreferenceGroup) preference));
			}

			if (preference instanceof DependencyValuesProvider) {
				result.add(preference);
			}
		}

		return result;
	}

}
