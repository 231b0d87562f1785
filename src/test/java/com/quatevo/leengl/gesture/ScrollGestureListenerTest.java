/*
 * Checks both paging modes of ScrollGestureListener. With launcher offsets enabled it follows
 * setOffset; with them disabled it follows drags. Each listener starts at scroll 0.5 and pages in
 * steps of 0.25. A shared latch counts the first page-change callback.
 */
package com.quatevo.leengl.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ScrollGestureListenerTest {
	private final CountDownLatch pageChanges = new CountDownLatch(1);

	private ScrollGestureListener listener(boolean launcherOffsets) {
		GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		// The renderer does nothing; the view only hosts the listener.
		view.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
			public void onSurfaceChanged(GL10 gl, int width, int height) {}
			public void onDrawFrame(GL10 gl) {}
		});
		ScrollGestureListener listener = new ScrollGestureListener(view);
		listener.setEnabled(launcherOffsets);
		listener.setCallback(pageChanges::countDown);
		return listener;
	}

	@Test
	public void launcherOffsetIsTakenInRangeAndReportedPastThreshold() throws Exception {
		ScrollGestureListener listener = listener(true);
		// 1.5 lies outside 0 to 1 and is ignored, not clamped, since clamping would give 1.
		listener.setOffset(1.5f, 0.25f);
		assertEquals(0.5f, listener.computeScroll(), 0f);
		listener.setOffset(0.6f, 0.25f);
		listener.setOffset(0.75f, 0.25f);
		// Moves to 0.6 and 0.75 have not reported a page change.
		assertEquals(1, pageChanges.getCount());
		listener.setOffset(0.9f, 0.25f);
		// Reaching 0.9 reports one, waited for up to five seconds.
		assertTrue(pageChanges.await(5, TimeUnit.SECONDS));
		assertEquals(0.9f, listener.computeScroll(), 0f);

		// Touch paging ignores the launcher.
		listener.setEnabled(false);
		listener.setOffset(0.1f, 0.25f);
		assertEquals(0.9f, listener.computeScroll(), 0f);

		// So does a listener whose mode is not chosen yet.
		ScrollGestureListener unset = new ScrollGestureListener(new GLSurfaceView(RuntimeEnvironment.getApplication()));
		unset.setOffset(0.9f, 0.25f);
		assertEquals(0.5f, unset.computeScroll(), 0f);
	}

	private float drag(ScrollGestureListener listener, float fromX, float toX) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, fromX, 100, 0);
		// distanceX is fromX minus toX, positive for a leftward drag. The same event serves as
		// start and current point.
		listener.onScroll(down, down, fromX - toX, 0);
		listener.computeScroll();
		listener.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
		// Lets posted work run for two seconds of looper time before the final scroll is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return listener.computeScroll();
	}

	@Test
	public void dragPagesOnlyPastHalfAScreen() {
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		ScrollGestureListener listener = listener(false);
		// A drag of 30% of the width stays on page 0.5, while one of 60% moves a page to 0.75.
		assertEquals(0.5f, drag(listener, width, width * 0.7f), 1e-4);
		assertEquals(0.75f, drag(listener, width, width * 0.4f), 1e-4);
	}
}
