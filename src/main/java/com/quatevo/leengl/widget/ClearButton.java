/*
 * Image button that always uses the reset background and the platform's close-and-clear icon.
 */
package com.quatevo.leengl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.quatevo.leengl.Drawable;

public class ClearButton extends ImageButton {
	public ClearButton(Context context) {
		this(context, null);
	}

	public ClearButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClearButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both resources are set after the superclass constructor, so they replace any background
		// or image applied from layout attributes.
		setBackgroundResource(Drawable.reset_button);
		setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
	}
}
