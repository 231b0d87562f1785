/*
 * Renders a two-quad panel on which up to maxDrops drops expand from touch points. Each render
 * picks a program by the number of live drops, uploads per-drop uniforms, draws both quads through
 * drawAll and only then checks which drops have expired. addDrop fills a free slot or replaces the
 * oldest live drop. Because countActiveDrops can return anything from 0 to drops.length,
 * setPrograms must supply at least maxDrops + 1 program handles before the first render.
 */
package com.quatevo.wallpaper.synergy;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.quatevo.leengl.wallpaper.GLModel;

import java.util.ArrayList;
import java.util.Random;

public class DropsRenderable extends CompoundRenderableObject {
	private Drop[] drops;
	private Random r = new Random();
	private int[] programs;
	private boolean useRandomColors = true;
	private ArrayList<float[]> colorList;
	private int maxDrops = 5;
	private int colorIndex = -1;
	private int dropDuration = 3000;

	public DropsRenderable(GLSurfaceView view, boolean large) {
		// Two quads, initially with render mode 0; the scale of -5 becomes the z translation in
		// drawAll.
		super(2, 0);
		setScale(-5f);

		drops = new Drop[maxDrops];

		if (large) {
			initQuad(0, view, 10.0f, 10.0f);
			initQuad(1, view, 10.0f, 10.0f);
		} else {
			initQuad(0, view, 6.0f, 6.0f);
			initQuad(1, view, 6.0f, 6.0f);
		}
		// anchorQuad reads quad sizes, so the quads are created first. With 10x10 quads, quad 0
		// sits at (0,0) and quad 1 at (10,0), which gives a center of (5,0) and a size of 20x10.
		anchorQuad(0, Anchor.LeftOf, -1);
		anchorQuad(1, Anchor.RightOf, 0);

	}

	/**
	 * The result indexes the programs array in render.
	 */
	private int countActiveDrops() {
		int activeDrops = 0;
		for (int i = 0; i < drops.length; i++) {
			if (drops[i] != null && drops[i].isAlive()) {
				activeDrops++;
			}
		}
		return activeDrops;
	}

	@Override
	protected GLModel createQuad(GLSurfaceView view, float width, float height) {
		return RectQuad.create(view, width, height);
	}

	@Override
	protected void applyQuadUniforms(int i, int currentPass) {

		// Uniform suffixes count live drops only, in slot order, the same order updateDropUniforms
		// uses, so dropPointsCoordN and distanceN refer to the same drop.
		int n = -1;
		for (int j = 0; j < drops.length; j++) {
			if (drops[j] == null || !drops[j].isAlive()) {
				continue;
			}
			n++;
			// Undoes drawAll's translation by anchor minus center to give the drop position
			// relative to this quad. For example, a drop at (0,0) on quad 1 with anchor (10,0) and
			// center (5,0) gives x = -5.
			float x = (drops[j].origin.x) - getAnchorPosition(i).x + getCenter().x;
			float y = (drops[j].origin.y) - getAnchorPosition(i).y + getCenter().y;
			int loc = GLES20.glGetUniformLocation(getRenderMode(), "dropPointsCoord" + String.valueOf(n));
			GLES20.glUniform2f(loc, x, y);
		}

	}

	/**
	 * A drop without a color gets no highlight uniform; the first updateDistance call for a drop
	 * returns 0.
	 */
	public void updateDropUniforms(long time) {

		// update uniforms for active drops
		int n = -1;
		for (int i = 0; i < drops.length; i++) {
			if (drops[i] == null || !drops[i].isAlive()) {
				continue;
			}
			n++;
			if (drops[i].getColor() != null)
				setUniformVec4("u_HighlightColor" + String.valueOf(n), drops[i].getColor()[0], drops[i].getColor()[1], drops[i].getColor()[2], drops[i].getColor()[3]);

			setUniformFloat("distance" + String.valueOf(n), drops[i].updateDistance(time));
			setUniformFloat("trailLength" + String.valueOf(n), drops[i].getTrailLength());
		}
	}

	public void setColorList(ArrayList<float[]> list) {
		colorList = list;
	}

	public void setUseRandomColors(boolean randomColors) {
		useRandomColors = randomColors;
	}

	public void setPrograms(int[] array) {
		programs = array;
	}

	/**
	 * Starting oldestDropTime at the current time means only drops started earlier can be
	 * replaced; if every live drop started in this millisecond, nothing is added.
	 */
	public void addDrop(float x, float y) {
		long oldestDropTime = SystemClock.uptimeMillis();
		int chosenDropIndex = -1;

		if (colorList == null || colorList.size() == 0) {
			colorIndex = -1;
		} else {
			// colorIndex cycles through the list even when random colors are used, so a list of 3
			// yields 0, 1, 2, 0.
			if (colorIndex < colorList.size() - 1) {
				colorIndex++;
			} else {
				colorIndex = 0;
			}
		}

		boolean dropAdded = false;

		// The loop stops at the first free slot, so the oldest-drop search only matters when every
		// slot is live.
		for (int i = 0; i < drops.length; i++) {
			if (drops[i] == null || !drops[i].isAlive()) {
				// we've found an unused slot in the drops array
				drops[i] = new Drop(this, new PointF(x, y), dropDuration);
				if (useRandomColors) {
					drops[i].setColor(new float[] { r.nextFloat(), r.nextFloat(), r.nextFloat(), 1.0f });
				} else if (colorIndex != -1) {
					drops[i].setColor(colorList.get(colorIndex));
				}
				dropAdded = true;
				break;
			} else if (drops[i] != null && drops[i].isAlive() && drops[i].getStartTime() < oldestDropTime) {
				// find the oldest drop in case we have to replace it
				oldestDropTime = drops[i].getStartTime();
				chosenDropIndex = i;
			}
		}

		if (!dropAdded && chosenDropIndex != -1) {
			drops[chosenDropIndex] = new Drop(this, new PointF(x, y), dropDuration);
			if (useRandomColors) {
				drops[chosenDropIndex].setColor(new float[] { r.nextFloat(), r.nextFloat(), r.nextFloat(), 1.0f });
			} else if (colorIndex != -1) {
				drops[chosenDropIndex].setColor(colorList.get(colorIndex));
			}
		}
	}

	public void advanceDrops(long time) {
		for (int i = 0; i < drops.length; i++) {
			if (drops[i] == null || !drops[i].isAlive()) {
				continue;
			}
			drops[i].checkExpired(time);
		}
	}

	public void setDropDuration(int duration) {
		dropDuration = duration;
	}

	public int getMaxDrops() {
		return maxDrops;
	}

	/**
	 * Replacing the array discards all current drops.
	 */
	public void setMaxDrops(int maxDrops) {
		this.maxDrops = maxDrops;
		drops = new Drop[this.maxDrops];
	}

	/**
	 * Expiry runs after drawing, so the live count used to choose the program also matches the
	 * uniforms uploaded for this frame; drops that expire here disappear on the next frame.
	 */
	public void render() {
		setRenderMode(programs[countActiveDrops()]);
		if (getCurrentProgram() != getRenderMode()) {
			GLES20.glUseProgram(getRenderMode());
		}
		final long time = SystemClock.uptimeMillis();
		updateDropUniforms(time);
		super.drawAll(1);
		advanceDrops(time);

	}
}
