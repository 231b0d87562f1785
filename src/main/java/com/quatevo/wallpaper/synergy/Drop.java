package com.quatevo.wallpaper.synergy;

import android.graphics.PointF;
import android.os.SystemClock;

/**
 * A single drop spreading from origin across its owner's bounds, timed by uptime milliseconds.
 */
public class Drop {
	public final PointF origin;
	private final CompoundRenderableObject owner;
	public final long duration;
	private boolean alive;
	private long startTime = 0;
	private long lastTime = 0;
	private float[] color;
	private float distance = 0.0f;
	private float trailLength = -1f;
	private final float speed;

	public Drop(CompoundRenderableObject owner, PointF position, long duration) {
		this.owner = owner;
		this.origin = new PointF(position.x, position.y);
		this.duration = duration;
		// Computed from the owner's size now, so the owner's bounds must be set before creating
		// drops.
		this.speed = computeSpeed();
		alive = true;
		startTime = SystemClock.uptimeMillis();
	}

	//compute speed according to the duration
	private float computeSpeed() {
		float px = (float) owner.getSize().a / 2.0f;
		// Farthest horizontal distance from origin to an edge; e.g. width 20, origin.x 3 gives
		// max(13, 7) = 13.
		float distanceLegA = Math.max(origin.x + px, (float) owner.getSize().a / 2.0f - origin.x);
		float py = (float) owner.getSize().b / 2.0f;
		float distanceLegB = Math.max(origin.y + py, (float) owner.getSize().b / 2.0f - origin.y);

		float x = distanceLegA / duration
		;
		float y = distanceLegB / duration;
		// Uses the longer leg so the drop reaches the farthest edge in duration; duration 0 gives
		// infinite speed.
		return distanceLegA > distanceLegB ? x : y;
	}

	//trail length is inversely proportional to the duration
	public float getTrailLength() {
		if (trailLength != -1f) {
			return trailLength;
		}
		// e.g. 4000 ms gives 0.5; the clamps then cap short and long durations.
		trailLength = 2000f / (float) duration;
		if (duration <= 1000) {
			trailLength = 1f;
		}
		if (duration >= 12000) {
			trailLength = .125f;
		}
		return trailLength;
	}

	//compute the distance according to the elapsed time and speed
	public float updateDistance(long time) {
		// The first call only records the time and reports zero distance.
		if (lastTime == 0) {
			lastTime = time;
			return 0.0f;
		}
		long elapsedTime = time - lastTime;
		if (alive) {
			distance = elapsedTime * speed;
		}
		return distance;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	//marks the drop dead once its duration has elapsed
	public void checkExpired(long time) {
		// Measured from lastTime, which stays 0 until updateDistance runs, so that must be called
		// first.
		long elapsedTime = time - lastTime;
		if (elapsedTime >= duration) {
			alive = false;
		}
	}

	public boolean isAlive() {
		return alive;
	}

	public long getStartTime() {
		return startTime;
	}

	public float[] getColor() {
		return color;
	}

}
