/*
 * Holds attribute arrays and index constants for custom preference styles. Each int[] lists the
 * attribute ids to read, and each Name_attr constant gives that attribute's position in the array
 * with the same prefix. The array order and the indices must change together.
 */
package com.quatevo.leengl;

/** Styleable resources container */
public final class Styleable {
	
	public static final int ImageCheckBoxPreference_image = 0;
	public static final int LargePromoImagePreference_fullPackage = 0;
	public static final int LargePromoImagePreference_image = 1;
	public static final int NewAppPromoPreference_android_title = 0;
	public static final int NewAppPromoPreference_fullPackage = 3;
	public static final int NewAppPromoPreference_icon = 1;
	public static final int NewAppPromoPreference_litePackage = 2;
	public static final int PromoPreference_android_entries = 0;
	public static final int PromoPreference_fullPackages = 3;
	public static final int PromoPreference_icons = 1;
	public static final int PromoPreference_litePackages = 2;
	public static final int RadioGroupPreference_android_entries = 0;
	public static final int RadioGroupPreference_android_entryValues = 1;
	/**
	 * Example: index 4 selects the fifth entry of RadioGroupPreference, 0x7f010002, and index 5
	 * selects 0x7f010003, the last of its six entries.
	 */
	public static final int RadioGroupPreference_enableStates = 4;
	public static final int RadioGroupPreference_icons = 2;
	public static final int RadioGroupPreference_radioGroupValueDependency = 5;
	public static final int RadioGroupPreference_summaries = 3;
	public static final int SeekBarPreference_android_title = 0;
	public static final int SeekBarPreference_maxValue = 2;
	public static final int SeekBarPreference_minValue = 1;
	public static final int TextInfoPreference_text = 0;
	/**
	 * LargePromoImagePreference_image is 1, the position of 0x7f01000a here, the same id that
	 * fills ImageCheckBoxPreference at index 0.
	 */
	public static final int[] LargePromoImagePreference = {
		0x7f010006, 0x7f01000a
	};
	public static final int[] PromoPreference = {
		0x010100b2, 0x7f010000, 0x7f010007, 0x7f010008
	};
	public static final int[] TextInfoPreference = {
		0x7f010009
	};
	public static final int[] NewAppPromoPreference = {
		0x010101e1, 0x7f010004, 0x7f010005, 0x7f010006
	};
	public static final int[] ImageCheckBoxPreference = {
		0x7f01000a
	};
	public static final int[] RadioGroupPreference = {
		0x010100b2, 0x010101f8, 0x7f010000, 0x7f010001, 0x7f010002,
		0x7f010003
	};
	public static final int[] SeekBarPreference = {
		0x010101e1, 0x7f01000b, 0x7f01000c
	};

}
