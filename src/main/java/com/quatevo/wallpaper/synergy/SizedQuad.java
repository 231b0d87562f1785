/*
 * The same centered rectangle geometry as RectQuad, but built on MultiTextureRenderer;
 * TrailRenderable creates its quad through create.
 */
package com.quatevo.wallpaper.synergy;

import android.opengl.GLSurfaceView;

import com.quatevo.leengl.util.Tuple;
import com.quatevo.leengl.wallpaper.MultiTextureRenderer;

public class SizedQuad extends MultiTextureRenderer {
	private float width;
	private float height;

	public SizedQuad(GLSurfaceView view, float width, float height) {
		super(view);
		this.width = width;
		this.height = height;
	}

	//factory for creation
	public static SizedQuad create(GLSurfaceView view, float width, float height) {
		return new SizedQuad(view, width, height);
	}
	//create vertices of the quad
	@Override
	protected float[] createVertices() {
		// CompoundRenderableObject reads this size to place and bound the quad. For example, a
		// width of 56 gives hw = 28, so the corners lie at x = ±28.
		size = new Tuple(width, height);
		float hw = width / 2.0f;
		float hh = height / 2.0f;
		// The vertex layout is 12 floats per vertex for six vertices, forming two triangles that
		// share the top-right and bottom-left corners; the first two floats of the third group are
		// texture coordinates.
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
