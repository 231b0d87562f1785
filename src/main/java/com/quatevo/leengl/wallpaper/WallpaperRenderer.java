package com.quatevo.leengl.wallpaper;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.quatevo.leengl.gesture.GestureCallback;
import com.quatevo.leengl.gesture.ScrollCallback;
import com.quatevo.leengl.gesture.ScrollGestureListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of a wallpaper's renderer. It keeps the view and projection matrices and the viewport, and
 * receives the touches and page changes of the engine's ScrollGestureListener on the GL thread.
 */
public abstract class WallpaperRenderer implements GLSurfaceView.Renderer, GestureCallback, ScrollCallback {

	protected float[] viewMatrix = new float[16];
	protected float[] projectionMatrix = new float[16];
	/** x, y, width and height; null until the first surface change. */
	protected int[] viewport;
	/** Set while preferences changed but are not applied yet. */
	protected volatile boolean needsReset = false;
	/** Set by onSurfaceCreated until the subclass has applied its preferences to the new surface. */
	protected boolean surfaceCreated = false;
	protected float offsetX;
	protected float offsetY;

	private final Context context;
	private GLSurfaceView view;
	private ScrollGestureListener controller;

	public WallpaperRenderer(Context context) {
		this.context = context;
	}

	protected abstract float getFrustumNear();

	protected abstract float getFrustumFar();

	/** Called on a page change. */
	public abstract void update();

	/** Applies the preferences; force applies the unchanged ones too. */
	public abstract void setOffsetsEnabled(boolean force);

	/** Moves the camera. */
	public abstract void setOffset(float x, float y);

	public Context getContext() {
		return context;
	}

	public GLSurfaceView getView() {
		return view;
	}

	void setView(GLSurfaceView view) {
		this.view = view;
	}

	public ScrollGestureListener getController() {
		return controller;
	}

	void setController(ScrollGestureListener controller) {
		this.controller = controller;
	}

	/**
	 * Starts the settings activity that the wallpaper service's meta-data names.
	 */
	public void openSettings() {
		try {
			ResolveInfo service = new ResolveInfo();
			service.serviceInfo = context.getPackageManager().getServiceInfo(
					new ComponentName(context, context.getClass()), PackageManager.GET_META_DATA);
			String settings = new WallpaperInfo(context, service).getSettingsActivity();
			if (settings != null) {
				Intent intent = new Intent().setClassName(context, settings);
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
			Log.e("WallpaperRenderer", "No settings activity", e);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceCreated = true;
		Matrix.setIdentityM(viewMatrix, 0);
		Matrix.setIdentityM(projectionMatrix, 0);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewport = new int[]{0, 0, width, height};
		GLES20.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, getFrustumNear(), getFrustumFar());
		setOffsetsEnabled(false);
	}

	@Override
	public void onPageChanged() {
		update();
	}
}
