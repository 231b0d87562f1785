/*
 * A GLModel whose geometry is a width-by-height rectangle centered on the origin, built from two
 * triangles; DropsRenderable creates its quads through create.
 */
package com.quatevo.wallpaper.synergy;

import android.opengl.GLSurfaceView;

import com.quatevo.leengl.util.Tuple;
import com.quatevo.leengl.wallpaper.GLModel;

public class RectQuad extends GLModel {
	private float width;
	private float height;
	public RectQuad(GLSurfaceView view, float width, float height) {
		super(view);
		this.width = width;
		this.height = height;
	}

	public static RectQuad create(GLSurfaceView view, float width, float height) {
		return new RectQuad(view, width, height);		
	}

	@Override
	protected float[] createVertices() {
		// size is stored here because CompoundRenderableObject reads getSize for anchoring and
		// bounds.
		size = new Tuple(width, height);
		float hw = width / 2.0f;
		float hh = height / 2.0f;
		// Each vertex takes 12 floats, and the third group of four holds the texture coordinate,
		// with v = 0 at the top edge. The six vertices form the triangles top-left, bottom-left,
		// top-right and bottom-left, bottom-right, top-right.
		float[] vertices = new float[] {
			-hw, hh, 1.0f, Float.NaN, 		//xy
			1.0f, 1.0f, 1.0f, 1.0f, 		//rgba
			0.0f, 0.0f, Float.NaN, Float.NaN,
			-hw, -hh, 1.0f, Float.NaN,
			1.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 1.0f, Float.NaN, Float.NaN,
			hw, hh, 1.0f, Float.NaN,
			1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 0.0f, Float.NaN, Float.NaN,
			-hw, -hh, 1.0f, Float.NaN,
			1.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 1.0f, Float.NaN, Float.NaN,
			hw, -hh, 1.0f, Float.NaN,
			1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 1.0f, Float.NaN, Float.NaN,
			hw, hh, 1.0f, Float.NaN,
			1.0f, 1.0f, 1.0f, 1.0f,
			1.0f, 0.0f, Float.NaN, Float.NaN,
		};
		return vertices;
	}
}
