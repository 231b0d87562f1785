/*
 * Checkbox preference that puts an optional drawable in front of the standard checkbox row. The
 * drawable is read from the layout attributes when the preference is inflated. Each time a row
 * view is made, a new ImageView is inserted as the first child.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatevo.leengl.Styleable;

public class ImageCheckBoxPreference extends CheckBoxPreference {
	private Drawable image;

	public ImageCheckBoxPreference(Context context) {
		super(context);
	}

	public ImageCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the inflating constructors read attributes, so the one-argument constructor leaves
		// image null and the row shows an empty icon.
		loadAttributes(context, attrs);
	}

	public ImageCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ImageCheckBoxPreference);

		try {
			image = a.getDrawable(0);
		} finally {
			// The TypedArray is recycled even if reading the drawable throws.
			a.recycle();
		}
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A reused row would show another preference's image.
		return super.getView(null, parent);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// This relies on the superclass row being a LinearLayout; adding at index 0 places the
		// icon before the other children.
		LinearLayout widget = (LinearLayout) super.onCreateView(parent);
		ImageView icon = new ImageView(getContext());
		icon.setImageDrawable(image);
		widget.addView(icon, 0);
		return widget;
	}

}
