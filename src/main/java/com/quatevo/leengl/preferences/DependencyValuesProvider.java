/*
 * Supplies the accepted dependency values that gate a preference's enabled state.
 */
package com.quatevo.leengl.preferences;

public interface DependencyValuesProvider {
	public CharSequence[] getDependencyValues();
}
