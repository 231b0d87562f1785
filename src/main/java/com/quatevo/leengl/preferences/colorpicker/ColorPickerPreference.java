package com.quatevo.leengl.preferences.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatevo.leengl.preferences.ValuedPreference;

/**
 * Preference showing a colour swatch beside its title; a click on the row or the swatch opens the
 * colour dialog, and the colour applied there goes through setColor and persistColor. Like every
 * ValuedPreference it can be enabled by the value of a RadioGroupPreference.
 */
public class ColorPickerPreference extends ValuedPreference implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
	private int color = Color.BLACK;
	private View colorView;

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setColor(int color) {
		this.color = color;
		if (colorView != null)
			colorView.setBackgroundColor(color);
		persistColor(color);
	}

	protected void persistColor(int color) {
		persistInt(color);
	}

	@Override
	public void onColorChanged(int color) {
		setColor(color);
	}

	@Override
	protected void onClick() {
		new ColorPickerDialog(getContext(), color, this).show();
	}

	@Override
	public void onClick(View view) {
		onClick();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout view = (LinearLayout) super.onCreateView(parent);
		colorView = new View(getContext());
		colorView.setLayoutParams(new LinearLayout.LayoutParams((int) (31 * density), (int) (31 * density)));
		colorView.setBackgroundColor(color);
		colorView.setOnClickListener(this);
		view.addView(colorView);
		return view;
	}
}
