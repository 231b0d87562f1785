/*
 * Runs the wallpaper service's engine and drives its renderer directly. Setup creates the service
 * and engine, takes the renderer from the engine's private field, and calls the surface callbacks
 * itself at 480 by 800. Tests read private state through a reflective getter, change shared
 * preferences with commit, and send touches and offset changes through the engine. Where the
 * effect shows up only after the engine's GL thread has handled it, waitFor polls until the state
 * appears.
 */
package com.quatevo.wallpaper.synergy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.quatevo.leengl.gesture.ScrollGestureListener;
import com.quatevo.leengl.wallpaper.GLModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper as its engine runs it. The test plays the GL thread's part for the renderer's
 * callbacks; touches and preference changes reach the renderer through the engine's GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SynergyWallpaperTest {
	/**
	 * All four fields are set again in start before each test.
	 */
	private SynergyService service;
	private WallpaperService.Engine engine;
	private WallpaperRenderer renderer;
	private SharedPreferences prefs;

	/**
	 * Walks from the object's class up its superclasses, because getDeclaredField sees only fields
	 * declared on one class. The first match wins, so a subclass field hides one of the same name
	 * above it, and NoSuchFieldException is thrown only after Object too has been searched.
	 */
	static Object get(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Checks the condition before sleeping, so a condition that is already true returns at once.
	 * Otherwise it polls every 10 ms and fails with "timed out" after about 5 s instead of looping
	 * forever; exceptions from the condition propagate.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Before
	public void start() throws Exception {
		service = Robolectric.setupService(SynergyService.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(service);
		engine = service.onCreateEngine();
		// The engine is created by hand, so its onCreate is also called by hand, with its own
		// surface holder.
		engine.onCreate(engine.getSurfaceHolder());
		renderer = (WallpaperRenderer) get(engine, "renderer");
		// The test plays the GL thread here, so these callbacks run on the test thread with null
		// arguments.
		renderer.onSurfaceCreated((GL10) null, null);
		// Portrait, 480 by 800. Positions and sizes asserted later are for this size unless a test
		// changes it.
		renderer.onSurfaceChanged(null, 480, 800);
	}

	private DropsRenderable waves() throws Exception {
		return (DropsRenderable) get(renderer, "waveLayer");
	}

	private SettingsButton button() throws Exception {
		return (SettingsButton) get(renderer, "settingsButton");
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0, so each event is a fresh
		// single touch.
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void startBuildsProgramsAndLayersThenDrawsThem() throws Exception {
		int[] emission = (int[]) get(renderer, "emissionPrograms");
		assertEquals(11, emission.length);
		for (int program : emission) {
			// 0 is never a valid GL program handle, so each emission program must have been
			// created.
			assertNotEquals(0, program);
		}
		for (String name : new String[]{"planeProgram", "lineVerticalProgram", "lineHorizontalProgram", "multitexProgram"}) {
			assertNotEquals(name, 0, get(renderer, name));
		}
		// The loop reads emission_effect_i_fs at 0x7f050001 + (i - 1).
		assertEquals(0x7f050001, R.raw.emission_effect_1_fs);
		// Checking ids 1 and 10 pins both ends of the consecutive range the loop relies on.
		assertEquals(0x7f05000a, R.raw.emission_effect_10_fs);
		assertTrue(((TrailRenderable) get(renderer, "lineLayer")).isLoaded());
		assertTrue(waves().isLoaded());

		// Elements 12, 13 and 14 of the model matrix below are the x, y and z translation in
		// android.opengl.Matrix's column-major layout.
		renderer.onDrawFrame(null);
		// Topright in portrait: the button is drawn at (1.35, 1.90) from the centred camera.
		float[] drawn = button().getModelMatrix();
		assertEquals(1.35f, drawn[12], 1e-4);
		assertEquals(1.90f, drawn[13], 1e-4);
		assertEquals(-4.9f, drawn[14], 1e-4);
		// After one frame, both the button and the first wave quad must hold an MVP built from the
		// current view and projection.
		assertDrawn(button());
		assertDrawn(waves().getQuad(0));

		// A theme without textures leaves only the loading quad to draw.
		prefs.edit().putString("theme", "none").commit();
		renderer.setOffsetsEnabled(true);
		renderer.onDrawFrame(null);
		// Element 14 is the z translation of the loading quad.
		assertEquals(-16f, ((LoadingQuad) get(renderer, "planeLayer")).getModelMatrix()[14], 1e-4);
	}

	/** The model was drawn with projection * view * model. */
	private void assertDrawn(GLModel model) throws Exception {
		// Multiplies view by model first and projection by that second, matching projection times
		// view times model. The result must equal the model's stored mvpMatrix within 1e-5.
		float[] expected = new float[16];
		Matrix.multiplyMM(expected, 0, (float[]) get(renderer, "viewMatrix"), 0, model.getModelMatrix(), 0);
		Matrix.multiplyMM(expected, 0, (float[]) get(renderer, "projectionMatrix"), 0, expected, 0);
		assertArrayEquals(expected, (float[]) get(model, "mvpMatrix"), 1e-5f);
	}

	@Test
	public void touchAddsDropWithThemeColour() throws Exception {
		renderer.onDrawFrame(null);
		// The centre of the 480 by 800 surface, which must map to a drop at world (0, 0). The drop
		// is added on the GL thread, so the test waits for the first slot to fill.
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		final Drop[] drops = (Drop[]) get(waves(), "drops");
		waitFor(() -> drops[0] != null);
		assertEquals(0f, drops[0].origin.x, 0.01f);
		assertEquals(0f, drops[0].origin.y, 0.01f);
		// wave_color0 of the info theme is FFF1FFA9.
		assertArrayEquals(new float[]{0xF1 / 255f, 1f, 0xA9 / 255f, 1f}, drops[0].getColor(), 1e-4f);
		renderer.onDrawFrame(null);
		// Once a drop exists, the next frame must switch the wave layer to the emission program at
		// index 1.
		assertEquals(((int[]) get(renderer, "emissionPrograms"))[1], waves().getRenderMode());
	}

	/**
	 * Projects the point (0, 0, 1) of the button's model space through view and projection into
	 * the viewport. y is flipped because window y from gluProject grows upward while touch y grows
	 * downward.
	 */
	private float[] buttonOnScreen() throws Exception {
		float[] modelView = new float[16];
		Matrix.multiplyMM(modelView, 0, (float[]) get(renderer, "viewMatrix"), 0, button().getModelMatrix(), 0);
		int[] viewport = (int[]) get(renderer, "viewport");
		float[] screen = new float[3];
		GLU.gluProject(0, 0, 1, modelView, 0, (float[]) get(renderer, "projectionMatrix"), 0, viewport, 0, screen, 0);
		return new float[]{screen[0], viewport[3] - screen[1]};
	}

	@Test
	public void tapOnButtonOpensSettings() throws Exception {
		renderer.onDrawFrame(null);
		// A tap at the centre, away from the button, must start nothing.
		renderer.onSingleTap(240, 400);
		assertNull(shadowOf(service).getNextStartedActivity());

		float[] tap = buttonOnScreen();
		touch(MotionEvent.ACTION_DOWN, tap[0], tap[1]);
		touch(MotionEvent.ACTION_UP, tap[0], tap[1]);
		// Lets delayed main-looper work from the gesture run. The activity starts only after the
		// GL thread handles the tap, hence the polling next.
		shadowOf(service.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(SynergySettings.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void scrollingPansCameraByMode() throws Exception {
		prefs.edit().putString("sets_scrolling_mode", "builtin").commit();
		// In builtin mode a launcher offset of 1 gives offsetX 4.2.
		engine.onOffsetsChanged(1f, 0f, 0f, 0f, 0, 0);
		renderer.onDrawFrame(null);
		assertEquals(4.2f, (Float) get(renderer, "offsetX"), 1e-4);

		// Custom ignores the launcher and pages by touch: a fling to the left moves one page on.
		prefs.edit().putString("sets_scrolling_mode", "custom").commit();
		// Custom ignores the launcher's 0.25, so offsetX stays at 4.2 until the fling.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		ScrollGestureListener controller = renderer.getController();
		renderer.onDrawFrame(null);
		assertEquals(4.2f, (Float) get(renderer, "offsetX"), 1e-4);
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 400, 0);
		controller.onDown(e);
		controller.onFling(e, e, -20000, 0);
		// Ten seconds of main-looper time let the fling's animation finish before offsetX is read.
		// The one page is 4.2 - 2.1 = 2.1.
		shadowOf(service.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		renderer.onDrawFrame(null);
		assertEquals(2.1f, (Float) get(renderer, "offsetX"), 1e-3);

		// Auto follows a launcher that pages the wallpaper.
		prefs.edit().putString("sets_scrolling_mode", "auto").commit();
		// The same 0.25 in auto mode gives -4.2, so auto takes the launcher offset again.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		renderer.onDrawFrame(null);
		assertEquals(-4.2f, (Float) get(renderer, "offsetX"), 1e-4);
	}

	/** A tap through the engine, returned once the GL thread has handled it. */
	private void tap(float[] at) throws Exception {
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(MotionEvent.ACTION_UP, at[0], at[1]);
		shadowOf(service.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AtomicBoolean handled = new AtomicBoolean();
		// Queues a marker on the GL thread behind the tap's work. Once the marker runs, work
		// queued before it has run too, as long as the queue runs events in order.
		renderer.getView().queueEvent(() -> handled.set(true));
		waitFor(handled::get);
	}

	@Test
	public void hiddenButtonOpensNothing() throws Exception {
		renderer.onDrawFrame(null);
		// The button's screen position is taken while it is still shown, so the tap later lands
		// where the button was.
		float[] at = buttonOnScreen();
		prefs.edit().putBoolean("show_direct_button", false).commit();
		// Waits until the renderer has read the new flag and finished its reset before drawing.
		waitFor(() -> !(Boolean) get(renderer, "showDirectButton") && !(Boolean) get(renderer, "needsReset"));
		renderer.onDrawFrame(null);
		tap(at);
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	/** Drags slowly and rests before lifting, so that no fling follows. */
	private void slowDrag(float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each followed by a frame. From 280 to 80, each step is 20 px.
			engine.onTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 400, 0));
			renderer.onDrawFrame(null);
		}
		// A move at the end point 2 s after the press, then the release at the same spot, so the
		// tracked velocity is near zero and no fling follows.
		engine.onTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_MOVE, toX, 400, 0));
		engine.onTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, toX, 400, 0));
		shadowOf(service.getMainLooper()).idleFor(Duration.ofSeconds(1));
		renderer.onDrawFrame(null);
	}

	@Test
	public void slowDragsPageOnePageEach() throws Exception {
		prefs.edit().putString("sets_scrolling_mode", "custom").commit();
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		// The display is 320 px wide: each drag is over half a page.
		slowDrag(280, 80);
		// Two drags give 2.1 and then 4.2, so each drag moves exactly one page of 2.1.
		assertEquals(2.1f, (Float) get(renderer, "offsetX"), 1e-3);
		slowDrag(280, 80);
		assertEquals(4.2f, (Float) get(renderer, "offsetX"), 1e-3);
	}

	@Test
	public void rotationRebuildsLayersAtNewSize() throws Exception {
		SettingsButton portrait = button();
		assertEquals(0.5f, portrait.getDimensions().width, 1e-6);
		renderer.onSurfaceChanged(null, 800, 480);
		// Rotating to 800 by 480 must build a new button rather than resize the portrait one.
		assertNotEquals(portrait, button());
		assertEquals(0.8f, button().getDimensions().width, 1e-6);
		TrailRenderable line = (TrailRenderable) get(renderer, "lineLayer");
		assertEquals(109f, (Float) line.getSize().a, 1e-4);
		// Each rebuilt layer must be loaded again right after onSurfaceChanged, before any frame
		// is drawn.
		assertTrue(line.isLoaded() && waves().isLoaded() && button().isLoaded());
		assertEquals(20f, (Float) waves().getSize().a, 1e-4);
	}

	@Test
	public void preferenceChangeIsAppliedWhileRunning() throws Exception {
		// One commit changes three keys; the wait covers both the drop count and the renderer's
		// reset.
		prefs.edit().putInt("wave_number", 3).putString("theme", "space").putString("button_position", "bottomleft").commit();
		waitFor(() -> waves().getMaxDrops() == 3 && !(Boolean) get(renderer, "needsReset"));
		assertEquals("space", get(renderer, "theme"));
		renderer.onDrawFrame(null);
		// bottomleft mirrors the topright position: (-1.35, -1.90) against (1.35, 1.90).
		assertEquals(-1.35f, button().getModelMatrix()[12], 1e-4);
		assertEquals(-1.90f, button().getModelMatrix()[13], 1e-4);
	}

	@Test
	public void coloursComeFromTheThemesEnabledEntries() throws Exception {
		// info's scanner colour is FF04E1FF.
		assertArrayEquals(new float[]{4 / 255f, 0xE1 / 255f, 1f, 1f}, (float[]) get(get(renderer, "lineLayer"), "highlightColor"), 1e-4f);
		// The info theme has five wave colours enabled by default.
		assertEquals(5, ((java.util.List<?>) get(waves(), "colorList")).size());

		// Entries are theme|ARGB|enabled, separated by ";". Setting info's entry to false takes
		// the list from 5 to 4 after the next setOffsetsEnabled call.
		prefs.edit().putString("wave_color1", "info|FF56FF9E|false;techno|FFFFFCA6|true").commit();
		renderer.setOffsetsEnabled(false);
		assertEquals(4, ((java.util.List<?>) get(waves(), "colorList")).size());
		assertFalse((Boolean) get(waves(), "useRandomColors"));

		// random mode switches the wave layer to random colours instead of the list.
		prefs.edit().putString("wave_color_mode", "random").commit();
		renderer.setOffsetsEnabled(false);
		assertTrue((Boolean) get(waves(), "useRandomColors"));
	}
}
