/*
 * Subclasses supply the offset mode and a renderer. Each engine builds a GLSurfaceView that draws
 * onto the wallpaper's surface, and a ScrollGestureListener that is fed the engine's touches and
 * reports to the renderer. The GL thread is paused and resumed with the wallpaper's visibility.
 * Launcher offsets or the user's touches drive paging, depending on the mode. Preference changes
 * are applied on the GL thread.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quatevo.leengl.gesture.ScrollGestureListener;

/**
 * A live wallpaper drawn by an OpenGL ES 2.0 renderer on the engine's surface.
 */
public abstract class GLLiveWallpaperService extends WallpaperService {

	/** Who scrolls the wallpaper. */
	public abstract OffsetMode getMode();

	/**
	 * Called once per engine, so each engine gets its own renderer.
	 */
	public abstract WallpaperRenderer createRenderer();

	@Override
	public Engine onCreateEngine() {
		// Each engine, such as a preview and the set wallpaper, gets its own view and renderer.
		return new GLEngine();
	}

	public class GLEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		/** A GLSurfaceView that draws on the wallpaper's surface instead of its own. */
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView gets its surface through getHolder(), so returning the engine's
				// holder makes it render onto the wallpaper rather than its own surface, which is
				// never attached.
				return getSurfaceHolder();
			}

			void onDestroy() {
				// The view is never attached to a window, so this is called by hand to stop its GL
				// thread.
				super.onDetachedFromWindow();
			}
		}

		private WallpaperGLSurfaceView glView;
		private WallpaperRenderer renderer;
		private ScrollGestureListener controller;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			glView = new WallpaperGLSurfaceView(GLLiveWallpaperService.this);
			// Must be set before setRenderer, which starts the GL thread.
			glView.setEGLContextClientVersion(2);
			renderer = createRenderer();
			controller = new ScrollGestureListener(glView);
			// The renderer takes both the gesture callbacks and the page-change callback.
			controller.setListener(renderer);
			controller.setCallback(renderer);
			// Touch paging until the launcher pages the wallpaper, unless its offsets are asked for.
			controller.setEnabled(getMode() == OffsetMode.Launcher);
			renderer.setView(glView);
			renderer.setController(controller);
			// Comes last, after the renderer has its view and controller, because it starts the GL
			// thread that uses them.
			glView.setRenderer(renderer);
			// Without this the engine's onTouchEvent receives no touches.
			setTouchEventsEnabled(true);
			PreferenceManager.getDefaultSharedPreferences(GLLiveWallpaperService.this).registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onDestroy() {
			// Unregistered first, so a preference change cannot queue work after the GL thread has
			// stopped.
			PreferenceManager.getDefaultSharedPreferences(GLLiveWallpaperService.this).unregisterOnSharedPreferenceChangeListener(this);
			glView.onDestroy();
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				glView.onResume();
			} else {
				// Stops drawing while the wallpaper is hidden.
				glView.onPause();
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			controller.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			OffsetMode mode = getMode();
			// Auto follows the launcher only when it pages the wallpaper, that is with a step
			// between 0 and 1.
			boolean launcher = mode == OffsetMode.Launcher || mode == OffsetMode.Auto && xOffsetStep > 0 && xOffsetStep < 1;
			controller.setEnabled(launcher);
			if (launcher) {
				// Only the horizontal offset and step are passed on.
				controller.setOffset(xOffset, xOffsetStep);
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Set on the thread that delivers the change, and volatile so the GL thread sees it;
			// it is cleared only once the preferences have been applied there.
			renderer.needsReset = true;
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// Runs on the GL thread between frames; false applies only the preferences
					// that changed.
					renderer.setOffsetsEnabled(false);
					renderer.needsReset = false;
				}
			});
		}
	}
}
