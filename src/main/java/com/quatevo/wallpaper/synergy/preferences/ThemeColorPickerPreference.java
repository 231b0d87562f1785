/*
 * Keeps a colour for each of several themes in one string preference, as entries "name|hex colour"
 * joined by ';', and shows only the selected theme's colour. selectTheme and onSetInitialValue
 * push the matching entry into the picker with updating raised, so persistColor skips writing it
 * back. A colour the user picks is written into that entry only, and the whole string is stored
 * again. A click on an ImageButton resets the theme to its default colour. parseHexColor is shared
 * with ThemeCheckColorPickerPreference.
 */
package com.quatevo.wallpaper.synergy.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quatevo.leengl.widget.ClearButton;
import com.quatevo.leengl.preferences.colorpicker.ColorPickerPreference;

public class ThemeColorPickerPreference extends ColorPickerPreference
{
	/**
	 * Default string from XML or the built-in fallback; onClick resets colours from it rather than
	 * from the stored entries.
	 */
	private String defaultValue;
	/**
	 * Working copy of the stored entries; each write edits one element and joins the array back
	 * into one string.
	 */
	private String[] themeEntries;
	/**
	 * Null until selectTheme is called or onSetInitialValue falls back to "info".
	 */
	private String themeName;


	/**
	 * Raised while stored colours are pushed into the picker, so persistColor returns without
	 * rewriting them.
	 */
	private boolean updating = false;

	// ======================================================================= //
	// Constructor
	// ======================================================================= //

	public ThemeColorPickerPreference(Context context)
	{
		this(context, null);
	}

	public ThemeColorPickerPreference(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ThemeColorPickerPreference(Context context, AttributeSet attrs, int defaultColor)
	{
		super(context, attrs, defaultColor);
		// Without an XML default onGetDefaultValue is never called, so its fallback is set here.
		if(defaultValue == null)
			setDefaultValue(defaultValue = "info|FF000000;techno|FF000000;nature|FF000000;chemistry|FF000000;space|FF000000;heart|FF000000");
		// Entries to look up until onSetInitialValue loads the stored ones.
		themeEntries = defaultValue.split("\\;");
	}

	// ======================================================================= //
	// Private methods
	// ======================================================================= //

	private void addColorButton(LinearLayout widgetFrameView)
	{
		// 31 scaled by density and truncated, so at density 2.0 the button is 62 pixels square,
		// with a 4-unit left margin.
		final LinearLayout.LayoutParams prefBtParams = new LinearLayout.LayoutParams((int) (31 * density), (int) (31 * density));
		prefBtParams.setMargins((int) (4 * density), 0, 0, 0);
		final ClearButton preferenceButton = new ClearButton(getContext());
		preferenceButton.setLayoutParams(prefBtParams);
		preferenceButton.setOnClickListener(this);
		widgetFrameView.addView(preferenceButton);
	}

	// ======================================================================= //
	// Public methods
	// ======================================================================= //

	public static int parseHexColor(String value)
	{
		// Prepends '#' so Color.parseColor takes the stored RRGGBB or AARRGGBB digits. Anything it
		// rejects yields opaque black: "#null" from a null value, a wrong length, or non-hex
		// digits, whose NumberFormatException is an IllegalArgumentException.
		int color = Color.BLACK;
		try
		{
			color = Color.parseColor("#" + value);
		}
		catch(IllegalArgumentException e)
		{}
		return color;
	}

	public void selectTheme(String theme)
	{
		themeName = theme;
		String param;
		String[] values;
		// Without a break, a duplicated name leaves the last match's colour; an unknown name sets
		// themeName and leaves the colour unchanged.
		for(int i = 0; i < themeEntries.length; i++)
		{
			param = themeEntries[i];

			values = param.split("\\|");
			if(values[0].equals(themeName))
			{
				int color = parseHexColor(values[1]);

				updating = true;
				setColor(color);
				updating = false;
			}
		}
	}

	// ======================================================================= //
	// Overriden methods
	// ======================================================================= //

	@Override
	protected void persistColor(int color)
	{
		// Only the selected entry gets the new colour, written by %08X as eight unsigned hex
		// digits (0xFF336699 becomes "FF336699"). The trailing ';' disappears again when split
		// drops trailing empty strings.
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
					values[1] = String.format("%08X", color);
					themeEntries[i] = values[0] + '|' + values[1];
					sb.append(themeEntries[i]).append(';');
				}
			}

			persistString(sb.toString());
		}
	}

	@Override
	public void onClick(View v)
	{
		// Searches the defaults, not the stored entries; a theme missing from them falls through
		// to the base class handling.
		if(v instanceof ImageButton)
		{
			String[] params = defaultValue.split("\\;");
			String param;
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
					int color = parseHexColor(values[1]);

					// The colour is shown without a write because the loop below stores it with
					// the other entries in one string.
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
							themeEntries[j] = values[0] + '|' + values[1];
							sb.append(themeEntries[j]).append(';');
						}
					}

					persistString(sb.toString());
					// Returning stops the base onClick from also running after a reset.
					return;
				}
			}
		}

		super.onClick(v);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// Casts the base view to a LinearLayout and appends the colour button to it.
		LinearLayout widgetFrameView = (LinearLayout) super.onCreateView(parent);
		addColorButton(widgetFrameView);
		return widgetFrameView;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		defaultValue = a.getString(index);
		// A missing XML string falls back to the same six-theme default as the constructor.
		if(defaultValue == null)
		{
			defaultValue = "info|FF000000;techno|FF000000;nature|FF000000;chemistry|FF000000;space|FF000000;heart|FF000000";
		}

		return defaultValue;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		String value = restorePersistedValue ? getPersistedString("info|FF000000;techno|FF000000;nature|FF000000;chemistry|FF000000;space|FF000000;heart|FF000000") : (String) defaultValue;

		// Keeps a theme chosen earlier through selectTheme; otherwise the widget starts on "info".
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
				int color = parseHexColor(values[1]);

				updating = true;
				setColor(color);
				updating = false;
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Only delegates, since this class adds no checkbox to keep in step.
		super.setEnabled(enabled);
	}
}
