/*
 * Keeps a colour and an on/off flag for each of several themes in one string preference, as
 * entries "name|hex colour|true or false" joined by ';'. The widget shows only the selected
 * theme's entry. selectTheme and onSetInitialValue look that entry up and push it into the picker
 * and checkbox, and persistColor and onCheckedChanged rewrite just that entry before storing the
 * whole string again. The updating flag marks these programmatic changes so that they are not
 * written back. A click on an ImageButton resets the selected theme to its default entry.
 */
package com.quatevo.wallpaper.synergy.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quatevo.leengl.widget.ClearButton;
import com.quatevo.leengl.preferences.colorpicker.ColorPickerPreference;

public class ThemeCheckColorPickerPreference extends ColorPickerPreference implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Default string for all themes, taken from XML by onGetDefaultValue or from the built-in
	 * fallback. onClick resets a theme from this string, not from the stored entries.
	 */
	private String defaultValue;
	/**
	 * Working copy of the entries. The write paths edit one element in place and then join the
	 * whole array back into one string.
	 */
	private String[] themeEntries;
	/**
	 * Theme whose entry is shown and edited. It stays null until selectTheme is called or
	 * onSetInitialValue falls back to "info".
	 */
	private String themeName;
	/**
	 * Flag of the selected theme, kept so that addCheckBox can start the box in the right state
	 * when the view is built after the value has loaded.
	 */
	private boolean checked;
	private CheckBox checkBox;


	/**
	 * Raised while stored values are pushed into the widget, so that persistColor and
	 * onCheckedChanged return without writing them straight back.
	 */
	private boolean updating = false;

	// ======================================================================= //
	// Constructor
	// ======================================================================= //

	public ThemeCheckColorPickerPreference(Context context)
	{
		this(context, null);
	}

	public ThemeCheckColorPickerPreference(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ThemeCheckColorPickerPreference(Context context, AttributeSet attrs, int defaultColor)
	{
		super(context, attrs, defaultColor);
		// Without an XML default onGetDefaultValue is never called, so its fallback is set here.
		if(defaultValue == null)
			setDefaultValue(defaultValue = "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false");
		// Entries to look up until onSetInitialValue loads the stored ones.
		themeEntries = defaultValue.split("\\;");
	}

	// ======================================================================= //
	// Private methods
	// ======================================================================= //

	private void addCheckBox(LinearLayout widgetFrameView)
	{
		final LinearLayout.LayoutParams chkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chkParams.setMargins(0, 0, 0, 1);

		checkBox = new CheckBox(getContext());
		checkBox.setLayoutParams(chkParams);
		checkBox.setChecked(checked);
		// The listener is attached after setChecked, so building the view fires no write.
		checkBox.setOnCheckedChangeListener(this);
		widgetFrameView.addView(checkBox);
	}

	private void addColorButton(LinearLayout widgetFrameView)
	{
		// A square of 31 scaled by density and truncated by the cast; at density 1.5 that is 46
		// pixels.
		final LinearLayout.LayoutParams prefBtParams = new LinearLayout.LayoutParams((int) (31 * density), (int) (31 * density));
		final ClearButton preferenceButton = new ClearButton(getContext());
		preferenceButton.setLayoutParams(prefBtParams);
		preferenceButton.setOnClickListener(this);
		widgetFrameView.addView(preferenceButton);
	}

	// ======================================================================= //
	// Public methods
	// ======================================================================= //

	public void selectTheme(String theme)
	{
		themeName = theme;
		String param;
		String[] values;
		// There is no break, so if a name occurs twice the last match wins. An unknown name
		// changes themeName but leaves the colour and flag as they were.
		for(int i = 0; i < themeEntries.length; i++)
		{
			param = themeEntries[i];

			values = param.split("\\|");
			if(values[0].equals(themeName))
			{
				int color = ThemeColorPickerPreference.parseHexColor(values[1]);
				// Each entry needs three fields here, since a shorter one makes values[2] throw.
				checked = Boolean.parseBoolean(values[2]);

				updating = true;
				setColor(color);
				// The box exists only after onCreateView; before that, the checked field alone
				// carries the flag to addCheckBox.
				if(checkBox != null)
					checkBox.setChecked(checked);
				updating = false;
			}
		}
	}

	public String getThemeName()
	{
		return themeName;
	}

	// ======================================================================= //
	// Overriden methods
	// ======================================================================= //

	@Override
	protected void persistColor(int color)
	{
		// Rebuilds the whole string with only the selected theme's colour replaced. The trailing
		// ';' is harmless because split drops trailing empty strings.
		if(!updating)
		{
			String param;
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < themeEntries.length; i++)
			{
				param = themeEntries[i];

				String[] values = param.split("\\|");
				if(!values[0].equals(themeName))
				{
					sb.append(themeEntries[i]).append(';');
				}
				else
				{
					// %08X writes the int as eight unsigned hex digits, so 0xFF00FF00, negative as
					// an int, becomes "FF00FF00", which parseHexColor reads back.
					values[1] = String.format("%08X", color);
					themeEntries[i] = values[0] + '|' + values[1] + '|' + values[2];
					sb.append(themeEntries[i]).append(';');
				}
			}

			persistString(sb.toString());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(!updating)
		{
			checked = isChecked;
			String param;
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < themeEntries.length; i++)
			{
				param = themeEntries[i];

				String[] values = param.split("\\|");
				if(!values[0].equals(themeName))
				{
					sb.append(themeEntries[i]).append(';');
				}
				else
				{
					// %b gives "true" or "false", the forms Boolean.parseBoolean reads.
					values[2] = String.format("%b", checked);
					themeEntries[i] = values[0] + '|' + values[1] + '|' + values[2];
					sb.append(themeEntries[i]).append(';');
				}
			}

			persistString(sb.toString());
		}
	}

	@Override
	public void onClick(View v)
	{
		// If the selected theme has no entry in defaultValue, the click falls through to the base
		// class handling.
		if(v instanceof ImageButton)
		{
			String param;
			String[] params = defaultValue.split("\\;");
			String[] values;
			for(int i = 0, l = params.length; i < l; i++)
			{
				param = params[i];

				values = param.split("\\|");
				if(!values[0].equals(themeName))
				{
					continue;
				}
				else
				{
					int color = ThemeColorPickerPreference.parseHexColor(values[1]);
					checked = Boolean.parseBoolean(values[2]);
					if(checkBox != null)
						checkBox.setChecked(checked);

					// The colour is shown without a write here, because the loop below stores
					// colour and flag together in one string.
					updating = true;
					setColor(color);
					updating = false;

					StringBuilder sb = new StringBuilder();
					for(int j = 0; j < themeEntries.length; j++)
					{
						param = themeEntries[j];

						values = param.split("\\|");
						if(!values[0].equals(themeName))
						{
							sb.append(themeEntries[j]).append(';');
						}
						else
						{
							values[1] = String.format("%08X", color);
							values[2] = String.format("%b", checked);
							themeEntries[j] = values[0] + '|' + values[1] + '|' + values[2];
							sb.append(themeEntries[j]).append(';');
						}
					}

					persistString(sb.toString());
					// Returning here keeps a successful reset from also reaching super.onClick.
					return;
				}
			}
		}

		super.onClick(v);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// Casts the base view to a LinearLayout and appends the box, then the button.
		LinearLayout widgetFrameView = (LinearLayout) super.onCreateView(parent);
		addCheckBox(widgetFrameView);
		addColorButton(widgetFrameView);
		return widgetFrameView;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		defaultValue = a.getString(index);
		if(defaultValue == null)
		{
			defaultValue = "info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false";
		}

		return defaultValue;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// Reads the stored value with the same default as fallback; otherwise it uses the default
		// returned by onGetDefaultValue.
		String value = restorePersistedValue ? getPersistedString("info|FF000000|false;techno|FF000000|false;nature|FF000000|false;chemistry|FF000000|false;space|FF000000|false;heart|FF000000|false") : (String) defaultValue;

		// Keeps a theme picked earlier through selectTheme.
		if(themeName == null)
			themeName = "info";
		themeEntries = value.split("\\;");
		String param;
		String[] values;
		for(int i = 0; i < themeEntries.length; i++)
		{
			param = themeEntries[i];

			values = param.split("\\|");
			if(values[0].equals(themeName))
			{
				int color = ThemeColorPickerPreference.parseHexColor(values[1]);
				checked = Boolean.parseBoolean(values[2]);

				updating = true;
				setColor(color);
				updating = false;
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Before onCreateView there is no box, so only the base class is updated.
		if(checkBox != null)
		{
			checkBox.setEnabled(enabled);
		}
	}
}
