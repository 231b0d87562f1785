/*
 * Fixed drawable resource ids, which must stay equal to the packaged ids.
 */
package com.quatevo.leengl;

/** Drawable resources container */
public final class Drawable {
	
	public final static int black_button = 0x7f020000;
	public final static int reset_button = 0x7f020006;
	public final static int yellow_button = 0x7f02000c;

}
