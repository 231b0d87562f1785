package com.quatevo.leengl.wallpaper;

/**
 * Who scrolls the wallpaper: the launcher's offsets, the user's touches, or whichever the launcher
 * allows.
 */
public enum OffsetMode {
	Launcher,
	Custom,
	Auto
}
