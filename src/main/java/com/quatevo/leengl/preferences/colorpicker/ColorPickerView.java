/*
 * Draws a 12 by 4 grid stretched to the view's size and recomputes each cell from HSV on every
 * draw. A touch is mapped to a cell by its position and reported at once; the only state kept is
 * the listener.
 */
package com.quatevo.leengl.preferences.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Palette of COLUMNS x ROWS cells: the first row runs from white to black, the others go round the
 * hues, pale, full and dark. A touch reports the colour of the cell under it.
 */
public class ColorPickerView extends View {
	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	private static final int COLUMNS = 12;
	private static final int ROWS = 4;

	private final Paint paint = new Paint();
	private OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	private static int colorAt(int column, int row) {
		if (row == 0)
			return Color.HSVToColor(new float[] { 0, 0, 1f - column / (COLUMNS - 1f) });
		// Hue steps by 30 degrees, so column 4 is 120. Row 1 has saturation 0.5 (pale), row 2 is
		// full, and row 3 has value 0.5 (dark).
		return Color.HSVToColor(new float[] { column * 360f / COLUMNS, row == 1 ? 0.5f : 1f, row == 3 ? 0.5f : 1f });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLUMNS;
		float cellHeight = getHeight() / (float) ROWS;
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				paint.setColor(colorAt(column, row));
				canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A moving touch can leave the view, so the cell index is clamped; with a width of 600, x
		// = 610 gives column 12, clamped to 11.
		int column = Math.min(COLUMNS - 1, Math.max(0, (int) (event.getX() * COLUMNS / getWidth())));
		int row = Math.min(ROWS - 1, Math.max(0, (int) (event.getY() * ROWS / getHeight())));
		// A listener must be set before the view is touched. Down, move and up events each report
		// a colour, and returning true keeps the gesture's later events coming.
		listener.onColorChanged(colorAt(column, row));
		return true;
	}
}
