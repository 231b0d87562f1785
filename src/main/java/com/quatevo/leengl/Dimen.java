/*
 * Fixed integer ids for dimension resources; each must equal the id packaged in the app's
 * resources.
 */
package com.quatevo.leengl;

public final class Dimen {
	
	public static final int button_full_ver = 0x7f070001;
	public static final int button_lite_ver = 0x7f070000;
	public static final int dialog_color_picker = 0x7f070002;
	public static final int press_color_to_apply = 0x7f070003;
	public static final int arrow_down = 0x7f070005;
	public static final int arrow_right = 0x7f070004;

}
