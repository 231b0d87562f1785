/*
 * Keeps the latest palette colour in newColor and shows it on the new-colour panel. The listener
 * hears nothing until that panel is clicked, so any other way of closing the dialog drops the
 * choice.
 */
package com.quatevo.leengl.preferences.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quatevo.leengl.Dimen;
import com.quatevo.leengl.Id;
import com.quatevo.leengl.Layout;

/**
 * Shows the old colour and the colour picked so far; pressing the new colour's panel hands it to
 * the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements ColorPickerView.OnColorChangedListener, View.OnClickListener {
	private final ColorPickerView.OnColorChangedListener listener;
	private final View newColorPanel;
	private int newColor;

	public ColorPickerDialog(Context context, int color, ColorPickerView.OnColorChangedListener listener) {
		super(context);
		this.listener = listener;
		// Starts at the old colour, so clicking the panel without touching the palette returns the
		// colour unchanged.
		newColor = color;
		setContentView(Layout.dialog_color_picker);
		setTitle(Dimen.dialog_color_picker);
		((ColorPickerView) findViewById(Id.color_picker_view)).setOnColorChangedListener(this);
		findViewById(Id.old_color_panel).setBackgroundColor(color);
		newColorPanel = findViewById(Id.new_color_panel);
		newColorPanel.setBackgroundColor(color);
		newColorPanel.setOnClickListener(this);
	}

	@Override
	public void onColorChanged(int color) {
		newColor = color;
		newColorPanel.setBackgroundColor(color);
	}

	@Override
	public void onClick(View view) {
		// The listener is called before dismiss, while the dialog is still showing.
		listener.onColorChanged(newColor);
		dismiss();
	}
}
