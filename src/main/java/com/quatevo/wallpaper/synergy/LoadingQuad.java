/*
 * A 10x10 quad textured with Loading.pkm and drawn centered 16 units along negative z.
 */
package com.quatevo.wallpaper.synergy;

import android.opengl.GLSurfaceView;

public class LoadingQuad extends RectQuad {

	public LoadingQuad(GLSurfaceView view) {
		super(view, 10.0f, 10.0f);
		this.createVertexBuffer();
		this.loadTextures("Loading.pkm");
	}
	
	public void drawCentered() {
		resetModelMatrix();
		translate(0.0f, 0.0f, -16.0f);
		draw();
	}

}
