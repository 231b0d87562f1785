/*
 * Names the four sides on which anchorQuad can place a quad next to another one.
 */
package com.quatevo.wallpaper.synergy;

public enum Anchor {
	LeftOf,
	RightOf,
	TopOf,
	BottomOf
}
