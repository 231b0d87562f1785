/*
 * Base for the custom-drawn preferences here. It records the display density that subclasses use
 * to turn sizes into pixels, and it reads the accepted dependency values that
 * DependencyPreferenceActivity compares with a radio group's stored string.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quatevo.leengl.Styleable;

public abstract class ValuedPreference extends Preference implements DependencyValuesProvider {
	private CharSequence[] dependencyValues;
	/**
	 * Subclasses multiply sizes by this, for example 8 × 2.0 gives 16 px.
	 */
	protected float density;

	public ValuedPreference(Context context) {
		this(context, null);
	}

	public ValuedPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ValuedPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		density = getContext().getResources().getDisplayMetrics().density;

		// Every subclass reads its dependency values from index 5 of the RadioGroupPreference
		// attribute set, whatever its own type.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RadioGroupPreference);

		try {
			dependencyValues = a.getTextArray(5);
		} catch (NullPointerException | Resources.NotFoundException e) {
			// Attribute given as a single string instead of an array
			String value = a.getString(5);

			if (value != null) {
				dependencyValues = new String[1];
				dependencyValues[0] = value;
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Subclasses keep the views they add in fields, so each row gets views of its own.
		return super.getView(null, parent);
	}

	@Override
	public CharSequence[] getDependencyValues() {
		// Null when the attribute is absent, and DependencyPreferenceActivity then skips the
		// preference.
		return dependencyValues;
	}
}
