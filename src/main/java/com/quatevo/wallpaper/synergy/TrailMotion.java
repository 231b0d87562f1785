package com.quatevo.wallpaper.synergy;

//moves a line across the owner's bounds, starting from a randomly chosen side
public class TrailMotion {
	
	private final CompoundRenderableObject owner;
	private final int[] region = new int[4];
	private int side = 0;
	private float startPosition = -10000f;
	private float position = -10000f;
	private long startTime;
	private float velocity;
	private long duration;
	private float fadeFactor = -1f;
	private boolean active = true;

	public TrailMotion(CompoundRenderableObject owner, long duration) {
		this.owner = owner;
		this.duration = duration;
		chooseSide();
		computeVelocity();
	}

	//choose a random side (0 to 3) other than the current one and start the line at that edge
	protected void chooseSide() {
		// Math.round on 0..3 gives the middle sides 1 and 2 twice the chance of 0 and 3.
		int nextSide = Math.round((float) Math.random() * 3);
		// Retries until the side changes; side starts at 0, so the first choice is never 0.
		while (nextSide == side) {
			nextSide = Math.round((float) Math.random() * 3);
		}
		side = nextSide;
		switch (side) {
		case 0:
			// Sides: 0 left edge, 1 top, 2 right, 3 bottom, all taken from the owner's current
			// center and size.
			startPosition = owner.getCenter().x - ((float) owner.getSize().a / 2.0f);
			break;
		case 1:
			startPosition = owner.getCenter().y + ((float) owner.getSize().b / 2.0f);
			break;
		case 2:
			startPosition = owner.getCenter().x + ((float) owner.getSize().a / 2.0f);
			break;
		case 3:
			startPosition = owner.getCenter().y - ((float) owner.getSize().b / 2.0f);
			break;
		}
	}

	public void setRegion(int top, int bottom, int left, int right) {
		region[0] = top;
		region[1] = bottom;
		region[2] = left;
		region[3] = right;

	}

	/**
	 * Resetting startTime makes the next getPosition restart timing and return the new start edge.
	 */
	public void restart(long newDuration) {
		startTime = 0;
		duration = newDuration;
		active = true;
		chooseSide();
		computeVelocity();
	}

	//make the line scroll in the previously calculated direction
	public float getPosition(long time) {
		if (startTime == 0) {
			startTime = time;
			return startPosition;
		}

		long elapsedTime = time - startTime;
		// Once expired the last position is returned unchanged and active turns false.
		if (elapsedTime >= duration) {
			active = false;
		} else {
			position = startPosition + (elapsedTime * velocity);
		}
		return position;
	}

	//speed so that the line crosses the bounds within the duration
	protected void computeVelocity() {
		switch (side) {
		case 0:
			// Signed so the line crosses the full bounds in duration; e.g. width 100 over 7000 ms
			// is about 0.014 per ms.
			velocity = (float) owner.getSize().a / (float) duration;
			break;
		case 1:
			velocity = -(float) owner.getSize().b / (float) duration;
			break;
		case 2:
			velocity = -(float) owner.getSize().a / (float) duration;
			break;
		case 3:
			velocity = (float) owner.getSize().b / (float) duration;
			break;
		}
	}

	public float getTrailScale() {
		if (fadeFactor != -1f) {
			return fadeFactor;
		} else {
			fadeFactor = 4f;
			return fadeFactor;
		}
	}

	public int getRegionForSide() {
		// Read by side number: WallpaperRenderer passes the programs in side order, so the left and
		// right sides take the horizontal program and the top and bottom the vertical one.
		return region[side];
	}
	
	public boolean isActive() {
		return active;
	}

	//the line moves in one of two orientations
	public boolean isHorizontal() {
		return side == 0 || side == 2;
	}

}
