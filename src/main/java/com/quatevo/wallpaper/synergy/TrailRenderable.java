/*
 * Draws one square quad across which a line sweeps, driven by a TrailMotion. Each render binds the
 * program that the trail gives for its current side, sets the head position, trail length and
 * color uniforms, and draws. Once a sweep has finished, render restarts the trail, which picks a
 * different side. setTrailRegion must supply the program handles before rendering, because the
 * region entries start as 0.
 */
package com.quatevo.wallpaper.synergy;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.quatevo.leengl.wallpaper.GLModel;

public class TrailRenderable extends CompoundRenderableObject {
	private int fadeDuration = 7000;
	private TrailMotion trail;
	private float[] highlightColor;
	private float trailHead;

	public TrailRenderable(GLSurfaceView view, boolean large) {
		super(1, 0);
		setScale(-30.0f);
		if (large) {
			initQuad(0, view, 109.0f, 109.0f);
		} else {
			initQuad(0, view, 56.0f, 56.0f);
		}
		//the single quad has no reference quad, so it sits at the origin
		anchorQuad(0, Anchor.LeftOf, -1);

		// TrailMotion reads center and size in its constructor, so it has to be built after
		// anchorQuad.
		trail = new TrailMotion(this, fadeDuration);
	}

	@Override
	protected GLModel createQuad(GLSurfaceView view, float width, float height) {
		return SizedQuad.create(view, width, height);
	}

	//direction of scroll
	@Override
	protected void applyQuadUniforms(int i, int currentPass) {		
		// Converts the head position into quad-local coordinates along the line's axis. With the
		// single quad at the origin both anchor and center are (0,0), so the offset equals
		// trailHead; for a 56-wide quad starting from side 0, the head moves from -28 by 56/7000
		// per ms and reaches 0 after 3500 ms.
		float lineOffset = trail.isHorizontal()? trailHead - getAnchorPosition(i).x + getCenter().x : trailHead - getAnchorPosition(i).y + getCenter().y;
		int lineOffsetLoc = GLES20.glGetUniformLocation(getRenderMode(), "lineOffset");
		GLES20.glUniform1f(lineOffsetLoc, lineOffset);
	}
	
	public void setTrailRegion(int top, int bottom, int left, int right) {
		trail.setRegion(top, bottom, left, right);
	}

	public void setHighlightColor(float[] color) {
		highlightColor = color;
	}

	/**
	 * Restarts the sweep immediately, on a new side.
	 */
	public void setFadeDuration(int duration) {
		fadeDuration = duration;
		trail.restart(fadeDuration);
	}

	protected void updateUniforms() {
		final long time = SystemClock.uptimeMillis();
		trailHead = trail.getPosition(time);
		setUniformFloat("trailLength", trail.getTrailScale());
		if (highlightColor != null) {
			setUniformVec4("u_HighlightColor", highlightColor[0], highlightColor[1], highlightColor[2], highlightColor[3]);
		}
	}

	public int getFadeDuration() {
		return fadeDuration;
	}

	public void render() {
		// glUseProgram is called only when the current program differs; setRenderMode also updates
		// every quad.
		if (getCurrentProgram() != trail.getRegionForSide()) {
			setRenderMode(trail.getRegionForSide());
			GLES20.glUseProgram(getRenderMode());
		}
		
		updateUniforms();	
		super.drawAll(1);
		 
		// Restarting after the draw means the final position of the finished sweep is still drawn
		// once.
		if (!trail.isActive()) {
			trail.restart(fadeDuration);
		}
	}
}
