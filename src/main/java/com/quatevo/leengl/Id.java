/*
 * Fixed view ids for the color picker dialog and promo image views.
 */
package com.quatevo.leengl;

public final class Id {
	
	public static final int color_picker_view = 0x7f060001;
	public static final int new_color_panel = 0x7f060003;
	public static final int old_color_panel = 0x7f060002;
	public static final int promoImageView = 0x7f060000;

}
