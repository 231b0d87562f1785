/*
 * Shows a block of static text, read from a layout attribute, as a preference row. The text is
 * null when the attribute is absent.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatevo.leengl.Styleable;

public class TextInfoPreference extends ValuedPreference {
	private String text;

	public TextInfoPreference(Context context) {
		this(context, null);
	}

	public TextInfoPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextInfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TextInfoPreference);

		try {
			text = a.getString(0);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		TextView view = new TextView(getContext());
		// Horizontal padding is 8 scaled by density and truncated, so it is 16 px at density 2.
		view.setPadding((int) (8.0f * density), 0, (int) (8.0f * density), 0);
		view.setText(text);
		return view;
	}

}
