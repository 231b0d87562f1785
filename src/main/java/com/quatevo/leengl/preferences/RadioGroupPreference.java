/*
 * Shows a set of radio buttons built from parallel arrays of labels, values, optional images,
 * optional summaries and optional enabled flags, and stores the chosen value as a string. The
 * buttons sit inside horizontal LinearLayouts rather than directly in the RadioGroup, so
 * onCheckedChanged clears the other buttons itself. A new selection is persisted at once and
 * reported to an optional PreferenceValueListener. onCreateView builds the buttons, onBindView
 * checks the one matching the stored value, and that check runs the same change path as a user
 * tap.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quatevo.leengl.Styleable;

import java.lang.ref.WeakReference;

public class RadioGroupPreference extends ValuedPreference implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CharSequence[] labels;
	private CharSequence[] values;
	private CharSequence[] summaries;
	/**
	 * Null when no enabled array is given, which leaves every option enabled.
	 */
	private boolean[] enabledFlags;
	private int[] imageIds;

	/**
	 * The currently chosen value, kept in step with the persisted string.
	 */
	private String selectedValue;

	/**
	 * Rebuilt on each onCreateView; index q matches values[q].
	 */
	private RadioButton[] buttons;

	/**
	 * The listener is referenced weakly, so getListener returns null when none is set or the
	 * listener has been collected.
	 */
	private WeakReference listenerRef;

	public RadioGroupPreference(Context context) {
		this(context, null);
	}

	public RadioGroupPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioGroupPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RadioGroupPreference, 0, 0);

		try {
			labels = a.getTextArray(0);
			values = a.getTextArray(1);
			CharSequence[] srcs = a.getTextArray(2);
			summaries = a.getTextArray(3);
			CharSequence[] enabledStringArray = a.getTextArray(4);
			
			if (enabledStringArray != null) {
				enabledFlags = new boolean[enabledStringArray.length];
				
				for (int q = 0; q < enabledStringArray.length; q++) {
					// Boolean.parseBoolean ignores case: "TRUE" gives true, while "yes" or "1"
					// give false.
					enabledFlags[q] = Boolean.parseBoolean((String) enabledStringArray[q]);
				}
			}

			if (srcs == null || srcs.length == 0)
				return;

			// imageIds[q] is used for option q, so when images are given there must be at least as
			// many as values.
			imageIds = new int[srcs.length];

			for (int q = 0; q < srcs.length; q++) {
				String src = (String) srcs[q];

				// Resource name is the file name without folder and extension
				int start = src.lastIndexOf('/');
				int end = src.lastIndexOf('.');

				String name = null;

				if (end == -1)
					name = src.substring(start + 1);
				else
					name = src.substring(start + 1, end);

				int id = a.getResources().getIdentifier(name, "drawable", context.getPackageName());

				imageIds[q] = id;
			}
		} finally {
			a.recycle();
		}
	}

	public PreferenceValueListener getListener() {
		return listenerRef == null ? null : (PreferenceValueListener) listenerRef.get();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		boolean set = false;

		// The buttons are new and unchecked, so setChecked here fires onCheckedChanged, which
		// persists the value and notifies the listener.
		for (RadioButton button : buttons) {
			if (button.getTag().equals(selectedValue)) {
				button.setChecked(true);
				set = true;
				break;
			}
		}

		if (!set) {
			// Fallback when no tag matches: with values {"0","1"} and a stored "3", the first
			// button is checked and "0" is then persisted.
			buttons[0].setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			RadioButton checkedButton = (RadioButton) buttonView;

			// Only direct RadioButton children of a RadioGroup exclude each other; these are
			// nested in layouts, so the others are unchecked by hand.
			for (RadioButton button : buttons) {
				if (!button.equals(checkedButton)) {
					button.setChecked(false);
				}
			}

			String oldValue = selectedValue;
			selectedValue = (String) checkedButton.getTag();

			persistString(selectedValue);

			PreferenceValueListener listener = getListener();

			if (listener != null) {
				listener.onPreferenceValueChanged(RadioGroupPreference.this, selectedValue, oldValue);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view instanceof TextView) {
			RadioButton button = (RadioButton) ((TextView) view).getTag();

			// Disabled options are made not clickable, so tapping their title or summary also
			// cannot select them.
			if (button.isClickable()) {
				button.setChecked(true);
			}
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		RadioGroup group = new RadioGroup(getContext());

		buttons = new RadioButton[values.length];

		for (int q = 0; q < values.length; q++) {
			LinearLayout mainLayout = new LinearLayout(getContext());
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);

			if (imageIds != null) {
				ImageView image = new ImageView(getContext());
				image.setImageResource(imageIds[q]);
				image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				image.setPadding(0, Math.round(2.0f * density), 0, Math.round(2.0f * density));

				mainLayout.addView(image);
			}

			RadioButton button = new RadioButton(getContext());
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			// A disabled option stays visible but cannot be clicked and is drawn in dark gray.
			if ((enabledFlags != null) && (!enabledFlags[q])) {
				button.setClickable(false);
				button.setTextColor(Color.DKGRAY);
			}

			button.setTag(values[q]);
			button.setOnCheckedChangeListener(this);
			buttons[q] = button;

			mainLayout.addView(button);

			// With a summary, the label moves to a separate title view beside the button, and both
			// texts forward clicks to the button through their tags; without one, the label is the
			// button's own text.
			if (summaries != null && summaries[q] != null && !summaries[q].equals("")) {
				LinearLayout layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				TextView title = new TextView(getContext());
				title.setText(labels[q]);
				title.setTag(button);
				title.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
				title.setTextColor(Color.WHITE);
				title.setHighlightColor(Color.WHITE);
				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setOnClickListener(this);
				
				if ((enabledFlags != null) && (!enabledFlags[q])) {
					title.setTextColor(Color.DKGRAY);
				}

				TextView summary = new TextView(getContext());
				summary.setText(summaries[q]);
				summary.setTag(button);
				summary.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
				summary.setTextColor(Color.LTGRAY);
				summary.setHighlightColor(Color.LTGRAY);
				summary.setGravity(Gravity.CENTER_VERTICAL);
				summary.setOnClickListener(this);

				if ((enabledFlags != null) && (!enabledFlags[q])) {
					summary.setTextColor(Color.DKGRAY);
				}

				layout.addView(title);
				layout.addView(summary);
				mainLayout.addView(layout);
			} else {
				button.setText(labels[q]);
			}

			group.addView(mainLayout);
		}

		return group;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default value is taken as a string, to match what persistString stores.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring with nothing stored yet, the value falls back to "0".
		selectedValue = restorePersistedValue ? getPersistedString("0") : (String) defaultValue;
		// A default is stored at once, so dependants read it before the group is first shown.
		if (!restorePersistedValue)
			persistString(selectedValue);
	}

}
