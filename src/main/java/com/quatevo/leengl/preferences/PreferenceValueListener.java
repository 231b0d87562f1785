/*
 * Callback that receives a preference's new and previous values after a change.
 */
package com.quatevo.leengl.preferences;

import android.preference.Preference;

public interface PreferenceValueListener {
	public void onPreferenceValueChanged(Preference preference, Object newValue, Object oldValue);
}
