package com.quatevo.leengl.wallpaper;

import android.opengl.GLSurfaceView;

/**
 * A model that binds several textures at once, such as an image and its mask, to texture units 0
 * and up.
 */
public abstract class MultiTextureRenderer extends GLModel {

	/** How many of the loaded textures are bound when drawing. */
	public int textureCount = 1;

	/** Width and height of the model. */
	public static class Dimensions {
		public float width;
		public float height;
	}

	public MultiTextureRenderer(GLSurfaceView view) {
		super(view);
	}

	public void initBuffers() {
		createVertexBuffer();
	}

	@Override
	protected int getTextureCount() {
		return textureCount;
	}

	/**
	 * Starts placing the model: its model matrix goes back to the identity.
	 */
	public void pushMatrix() {
		resetModelMatrix();
	}

	public void setPosition(float x, float y, float z) {
		translate(x, y, z);
	}

	/**
	 * Ends the placement begun by pushMatrix. The model matrix keeps it, so a later tap can be
	 * unprojected with the matrix the model was drawn with.
	 */
	public void popMatrix() {
	}

	public Dimensions getDimensions() {
		Dimensions dimensions = new Dimensions();
		dimensions.width = (Float) size.a;
		dimensions.height = (Float) size.b;
		return dimensions;
	}
}
