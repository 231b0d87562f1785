/*
 * Tests layer rules directly, without rendering, by calling layer and motion methods with chosen
 * times and reading private fields through SynergyWallpaperTest.get. It also checks that
 * Projection.unproject, given model and camera separately, matches drawing with their product.
 */
package com.quatevo.wallpaper.synergy;

import static com.quatevo.wallpaper.synergy.SynergyWallpaperTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.quatevo.leengl.util.Projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The layout, drop, trail and hit-test rules the wallpaper's layers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerRulesTest {
	/**
	 * One view serves every layer as its host.
	 */
	private final GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());

	@Test
	public void dropsLayerAnchorsTwoQuadsSideBySide() {
		DropsRenderable waves = new DropsRenderable(view, false);
		assertEquals(new PointF(6f, 0f), waves.getAnchorPosition(1));
		assertEquals(new PointF(3f, 0f), waves.getCenter());
		// Anchors 6 apart with a width of 12 and a centre of 3 fit two 6-wide quads spanning -3 to
		// 9.
		assertEquals(12f, (Float) waves.getSize().a, 1e-6);
		assertEquals(6f, (Float) waves.getSize().b, 1e-6);
	}

	@Test
	public void fullDropsLayerReplacesOldestAndCyclesColours() throws Exception {
		DropsRenderable waves = new DropsRenderable(view, false);
		// With room for two drops, the third overwrites slot 0, the oldest. The sleeps keep the
		// drops' times distinct so that slot is unambiguous.
		waves.setMaxDrops(2);
		waves.setUseRandomColors(false);
		float[] red = {1, 0, 0, 1};
		float[] green = {0, 1, 0, 1};
		waves.setColorList(new ArrayList<>(Arrays.asList(red, green)));
		waves.addDrop(1, 1);
		SystemClock.sleep(10);
		waves.addDrop(2, 2);
		SystemClock.sleep(10);
		waves.addDrop(3, 3);
		Drop[] drops = (Drop[]) get(waves, "drops");
		assertEquals(3f, drops[0].origin.x, 0f);
		// Colours cycle red, green, red, and assertSame shows the listed arrays themselves are
		// handed out.
		assertSame(red, drops[0].getColor());
		assertSame(green, drops[1].getColor());
	}

	@Test
	public void dropTrailIsClampedAndDropExpires() {
		DropsRenderable waves = new DropsRenderable(view, false);
		assertEquals(1f, new Drop(waves, new PointF(), 500).getTrailLength(), 0f);
		assertEquals(0.5f, new Drop(waves, new PointF(), 4000).getTrailLength(), 0f);
		// Short and long durations hit the bounds 1 and 0.125, while 4000 ms gives 0.5.
		assertEquals(0.125f, new Drop(waves, new PointF(), 20000).getTrailLength(), 0f);

		// From the centre the farthest edge is 6 away, reached in the whole duration.
		Drop drop = new Drop(waves, new PointF(0, 0), 3000);
		assertEquals(0f, drop.updateDistance(1000), 0f);
		// By these numbers the drop starts at 1000. At 2500, half of its 3000 ms later, it has
		// spread half of 6, and it stays alive until exactly 1000 + 3000.
		assertEquals(3f, drop.updateDistance(2500), 1e-4);
		drop.checkExpired(3999);
		assertTrue(drop.isAlive());
		drop.checkExpired(4000);
		assertFalse(drop.isAlive());
	}

	@Test
	public void trailCrossesTheLayerFromANewSideEachTime() throws Exception {
		TrailRenderable layer = new TrailRenderable(view, false);
		TrailMotion trail = (TrailMotion) get(layer, "trail");
		for (int run = 0; run < 8; run++) {
			int side = (Integer) get(trail, "side");
			trail.restart(1000);
			// Every restart must pick a side other than the one before, checked over eight runs.
			assertNotEquals(side, get(trail, "side"));
			float start = trail.getPosition(5000);
			assertEquals(28f, Math.abs(start), 1e-4);
			assertEquals(0f, trail.getPosition(5500), 1e-4);
			// The position runs from ±28 through 0 at the midpoint to the opposite edge, then
			// stops at 6000.
			assertEquals(-start, trail.getPosition(5999), 0.1f);
			assertTrue(trail.isActive());
			trail.getPosition(6000);
			assertFalse(trail.isActive());
		}
	}

	@Test
	public void buttonHitTestShiftsByOffsetAndWidensBounds() {
		SettingsButton button = new SettingsButton(view, false);
		button.setOffset(1.35f, 1.90f);
		// The centre is the offset times 0.35: 1.35 × 0.35 = 0.4725 and 1.90 × 0.35 = 0.665. A
		// point 0.34 off in both axes still hits, 0.36 off in x misses, and null misses rather
		// than throwing.
		assertTrue(button.hitTest(new PointF(0.4725f, 0.665f)));
		assertTrue(button.hitTest(new PointF(0.4725f + 0.34f, 0.665f - 0.34f)));
		assertFalse(button.hitTest(new PointF(0.4725f + 0.36f, 0.665f)));
		assertFalse(button.hitTest(null));
	}

	@Test
	public void unprojectTakesTheModelUnderTheView() {
		float[] model = new float[16], camera = new float[16], projection = new float[16], modelView = new float[16], identity = new float[16];
		Matrix.setIdentityM(model, 0);
		Matrix.scaleM(model, 0, 2f, 2f, 1f);
		Matrix.setLookAtM(camera, 0, 1f, 0f, 10f, 1f, 0f, 0f, 0f, 1f, 0f);
		Matrix.frustumM(projection, 0, -1f, 1f, -1f, 1f, 1f, 30f);
		// Drawn as view times model, as GLModel draws.
		Matrix.multiplyMM(modelView, 0, camera, 0, model, 0);
		Matrix.setIdentityM(identity, 0);
		int[] viewport = {0, 0, 100, 100};
		// Camera at (1, 0, 10) looks at (1, 0, 0) onto a model scaled 2× in x and y. Screen point
		// (80, 20) in a 100 × 100 viewport is unprojected both ways.
		PointF point = Projection.unproject(80f, 20f, model, camera, projection, viewport, 1f, 30f);
		PointF drawn = Projection.unproject(80f, 20f, identity, modelView, projection, viewport, 1f, 30f);
		assertEquals(drawn.x, point.x, 1e-4);
		assertEquals(drawn.y, point.y, 1e-4);
	}
}
