/*
 * Shows an integer setting as a title, the current value, and a seek bar with the minimum and
 * maximum as labels on either side. The SeekBar range starts at zero, so the stored value is kept
 * offset by minValue: the bar's max is maxValue - minValue and its progress is value - minValue.
 * Only changes made by the user are persisted and shown, and the value label is refreshed through
 * the valueView field.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatevo.leengl.Styleable;

public class SeekBarPreference extends ValuedPreference implements SeekBar.OnSeekBarChangeListener {
	private int minValue;
	private int maxValue;
	private String title;
	/**
	 * Points at the label from the latest onCreateView, the one onProgressChanged updates.
	 */
	private TextView valueView;
	private int value;

	public SeekBarPreference(Context context) {
		this(context, null);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SeekBarPreference);

		try {
			// A missing min or max attribute reads as 0.
			minValue = a.getInteger(1, 0);
			maxValue = a.getInteger(2, 0);
			title = a.getString(0);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = new TextView(getContext());
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pixel sizes are density × dp, truncated by the int cast; at density 1.5, 8 gives 12 px
		// and 2 gives 3 px.
		titleLayoutParams.setMargins((int) (8.0f * density), 0, 0, 0);
		titleView.setLayoutParams(titleLayoutParams);
		titleView.setText(title);
		layout.addView(titleView);

		valueView = new TextView(getContext());
		valueView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setText(String.format("%d", value));
		layout.addView(valueView);

		LinearLayout seekBarLayout = new LinearLayout(getContext());
		seekBarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView minView = new TextView(getContext());
		LinearLayout.LayoutParams minLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		minLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		minLayoutParams.setMargins((int) (8.0f * density), 0, (int) (2.0f * density), 0);
		minView.setLayoutParams(minLayoutParams);
		minView.setText(String.format("%d", minValue));
		seekBarLayout.addView(minView);

		SeekBar seekBar = new SeekBar(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the bar take the width left between the min and max labels.
		layoutParams.weight = 1.0f;
		seekBar.setLayoutParams(layoutParams);
		// Worked example: with min 10 and max 50 the bar runs 0..40, and a value of 25 becomes
		// progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);

		seekBar.setOnSeekBarChangeListener(this);
		seekBarLayout.addView(seekBar);

		TextView maxView = new TextView(getContext());
		LinearLayout.LayoutParams maxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		maxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		maxLayoutParams.setMargins((int) (2.0f * density), 0, (int) (8.0f * density), 0);
		maxView.setLayoutParams(maxLayoutParams);
		maxView.setText(String.format("%d", maxValue));
		seekBarLayout.addView(maxView);

		layout.addView(seekBarLayout);

		return layout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default reads as 0.
		return a.getInt(index, 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The setProgress call in onCreateView is not from the user, so building the view neither
		// persists nor changes value.
		if (fromUser) {
			// Maps progress back to the stored scale: with min 10, progress 30 stores 40.
			value = progress + minValue;
			persistInt(value);
			valueView.setText(String.format("%d", value));
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreDefault, Object defaultValue) {
		// When the flag is true, the persisted int is read with 0 as the fallback; otherwise the
		// default value from onGetDefaultValue is used.
		value = restoreDefault ? getPersistedInt(0) : ((Integer) defaultValue).intValue();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
