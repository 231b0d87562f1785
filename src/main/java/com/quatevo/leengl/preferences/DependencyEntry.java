package com.quatevo.leengl.preferences;

import android.content.Context;
import android.preference.Preference;

import java.util.ArrayList;

/**
 * A preference enabled only while the RadioGroupPreference it depends on holds one of values.
 */
class DependencyEntry {
	final Preference dependent;
	final RadioGroupPreference dependency;
	final ArrayList<String> values = new ArrayList<String>();

	DependencyEntry(Context context, Preference dependent, RadioGroupPreference dependency) {
		this.dependent = dependent;
		this.dependency = dependency;
	}
}
