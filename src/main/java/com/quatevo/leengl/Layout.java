/*
 * The one layout id, for the color picker dialog.
 */
package com.quatevo.leengl;

public final class Layout {
	
	public static final int dialog_color_picker = 0x7f030000;
}
