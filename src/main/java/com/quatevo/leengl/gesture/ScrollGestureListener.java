package com.quatevo.leengl.gesture;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

/**
 * Gesture listener that pages a view horizontally, one screen width per page, and forwards
 * touch events to the render thread of a {@link GLSurfaceView}.
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener
{
	/**
	 * Selects the paging mode.  When false, touch gestures drive the
	 * {@link android.widget.OverScroller}; when true, the offset is set from outside through
	 * {@link #setOffset(float, float)}.  Null until set.
	 */
	private Boolean enabled = null;

	/**
	 * The threshold for the fling velocity.
	 */
	private final int flingVelocity = 3000;

	/**
	 * The max overscroll.
	 */
	private final int overscroll = 30;

	/**
	 * Callback used to notify listeners of page change.
	 */
	private WeakReference<ScrollCallback> callbackRef;

	/**
	 * Listener used to notify touch events.
	 */
	private WeakReference<GestureCallback> listenerRef;

	/**
	 * The width of the screen, used for offset calculations.  Determines how much the view will
	 * scroll per page.
	 */
	private int screenWidth;

	/**
	 * The number of pages in the view, used for offset and scroll threshold calculations.
	 */
	private int pageCount;

	/**
	 * The maximum scroll position.  This should normally be (pages - 1) * screenWidth.
	 */
	private int maxScroll;

	/**
	 * The start x-coordinate of the current page.
	 */
	private int pageStart;

	/**
	 * The stop x-coordinate of the current page.
	 */
	private int pageEnd;

	/**
	 * The starting x-coordinate of a previous page.
	 */
	private int prevStart = -1;

	/**
	 * The ending x-coordinate of a previous page.
	 */
	private int prevEnd = -1;

	/**
	 * The current scroll x-coordinate.
	 */
	private int scrollX;

	/**
	 * The percent the view has scrolled on the x-axis.
	 */
	private float offset = 0.5f;

	/**
	 * Simple boolean used to make sure the user was scrolling through pages rather than as a
	 * result of fling.  Significant for page scrolling logic.
	 */
	private boolean scrolling = false;

	/**
	 * The x-coordinate of the down event of the current scroll.
	 */
	private float downX = -1;

	/**
	 * Holds the last reported offset.
	 */
	private float lastReported = -1;

	/**
	 * The view, callback and listener are all held weakly, so every notify and task checks for a
	 * cleared reference and skips it.
	 */
	private WeakReference<GLSurfaceView> viewRef;

	private OverScroller scroller;

	private GestureDetectorCompat gestureDetector;

	/**
	 * Handles touch events that are used to scroll the view a page at a time
	 *
	 * @param view The GLSurfaceView object
	 */
	public ScrollGestureListener(GLSurfaceView view)
	{
		super();

		// Page bounds need screenWidth, which initPageBounds sets before calling setPageCount.
		initPageBounds(view.getContext());

		initScroller(view.getContext());

		viewRef = new WeakReference<>(view);
	}

	private void initPageBounds(Context context)
	{
		final DisplayMetrics metrics = new DisplayMetrics();

		// Getting the number of screen pixels.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		// Five pages starting on the middle one: with a width of 1080, pageStart is 2160,
		// maxScroll is 4320, and offset is 0.5.
		setPageCount(5);

		pageStart = screenWidth * (pageCount / 2);
		pageEnd = pageStart + screenWidth;

		scrollX = pageStart;
		offset = scrollX / (float)maxScroll;
	}

	private void clampScroll(int currentX)
	{
		// Starts at the last page and steps back one width at a time until the page contains
		// currentX, never going below 0.
		pageStart = maxScroll - screenWidth;

		while (currentX < pageStart && pageStart > 0)
			pageStart -= screenWidth;

		if (pageStart < 0)
			pageStart = 0;

		pageEnd = pageStart + screenWidth;
	}

	private void initScroller(Context context)
	{
		gestureDetector = new GestureDetectorCompat(context, this);
		scroller = new OverScroller(context);
	}

	final GestureCallback getListener()
	{
		return listenerRef == null ? null : listenerRef.get();
	}

	final ScrollCallback getCallback()
	{
		return callbackRef == null ? null : callbackRef.get();
	}

	private GLSurfaceView getView()
	{
		return viewRef == null ? null : viewRef.get();
	}

	protected void notifyPageChanged()
	{
		GLSurfaceView view = getView();
		if (view != null)
			view.queueEvent(new ScrollChangedTask(this));
	}

	protected void notifyTap(float screenX, float screenY)
	{
		GLSurfaceView view = getView();
		if (view != null)
			view.queueEvent(new DoubleTapTask(this, screenX, screenY));
	}

	protected void notifyTouchDown(float screenX, float screenY, float pressure)
	{
		GLSurfaceView view = getView();
		if (view != null)
			view.queueEvent(new TouchDownTask(this, screenX, screenY, pressure));
	}

	/**
	 * Sets the number of pages in the scrolling view.
	 *
	 * @param pageCount The new number of pages
	 */
	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
		// A page count of 1 makes maxScroll 0, and the offset divisions that follow give NaN or
		// infinity.
		maxScroll = (this.pageCount - 1) * screenWidth;

		// Make sure the current scroll x and page bounds are legit.
		if (scrollX > maxScroll || pageStart > maxScroll)
		{
			scrollX = maxScroll;
			pageStart = scrollX;
			pageEnd = scrollX + screenWidth;
		}
	}

	public void setView(GLSurfaceView view)
	{
		if (viewRef != null)
			viewRef.clear();

		viewRef = new WeakReference<>(view);
	}

	/**
	 * Call this to pass the touch event to the gestureDetector.
	 *
	 * @param e The motion event
	 */
	public void onTouchEvent(MotionEvent e)
	{
		// Down and up events are forwarded for every pointer, before the detector sees the event
		// and whatever the paging mode.
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
		{
			final int p = e.getActionIndex();
			notifyTouchDown(e.getX(p), e.getY(p), e.getPressure(p));
		}
		if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
		{
			final int p = e.getActionIndex();
			notifyTouchUp(e.getX(p), e.getY(p));
		}

		// Pass the onTouch to the gesture detector
		if (!gestureDetector.onTouchEvent(e))
		{
			// Implement our own onUp for paging
			if (enabled != null && !enabled && e.getAction() == MotionEvent.ACTION_UP && scrolling)
			{
				float normalized = e.getX() - downX;
				scrolling = false;

				// Scrolled right
				if (normalized > 0)
				{
					// Do not scroll over the left-most threshold
					if (scrollX == 0 && pageStart == 0)
					{
						return;
					}

					// A drag of at least half a screen moves to the page it points toward; a
					// shorter one animates back.
					if (Math.abs(normalized) >= screenWidth / 2)
						scroller.startScroll(scrollX, 0, pageStart - scrollX, 0);
					else
						scroller.startScroll(scrollX, 0, pageEnd - scrollX, 0);
				}

				// Scrolled left
				if (normalized < 0)
				{
					// Do not scroll over the right-most threshold
					if (scrollX == maxScroll && pageEnd == maxScroll)
					{
						return;
					}

					if (Math.abs(normalized) >= screenWidth / 2)
						scroller.startScroll(scrollX, 0, pageEnd - scrollX, 0);
					else
						scroller.startScroll(scrollX, 0, pageStart - scrollX, 0);
				}

				// The page bounds follow the page the snap ends on
				clampScroll(scroller.getFinalX());

				// If the page boundaries have changed, notify the listener
				if (prevStart != pageStart && prevEnd != pageEnd)
					notifyPageChanged();
			}
		}
	}

	public void setCallback(ScrollCallback callback)
	{
		if (callbackRef != null)
			callbackRef.clear();

		// Create a new listener reference.
		callbackRef = new WeakReference<>(callback);
	}

	/**
	 * Sets the {@link com.quatevo.leengl.gesture.GestureCallback}.
	 *
	 * @param listener The listener to set.
	 */
	public void setListener(GestureCallback listener)
	{
		if (listenerRef != null)
			listenerRef.clear();

		// Create a new listener reference.
		listenerRef = new WeakReference<>(listener);
	}

	/**
	 * Selects the paging mode.  False lets touch gestures page the view, true leaves the
	 * offset to {@link #setOffset(float, float)}.
	 *
	 * @param toggle New toggle value for page scroll
	 */
	public void setEnabled(boolean toggle)
	{
		enabled = toggle;
	}

	/**
	 * Returns a percentage representing the current scroll x-coordinate.
	 *
	 * @return Percent the view has scrolled on the x-axis
	 */
	public float computeScroll()
	{
		// Offset changes only while touch paging is active; otherwise it keeps the value from
		// setOffset or from init.
		if (enabled != null && !enabled)
		{
			// Advance the scroller if it is still running.
			if (scroller.computeScrollOffset())
			{
				scrollX = scroller.getCurrX();

				// Sets the offset based on the current x-position.
				offset = scroller.getCurrX() / (float)maxScroll;

				// Clamp the page bounds while the user is scrolling
				if (scrolling)
					clampScroll(scrollX);
			}
		}

		return offset;
	}

	/**
	 * Called when the user performs a single-tap.
	 * The listener is invoked on the render thread.
	 *
	 * @param screenX Touch x-coordinate
	 * @param screenY Touch y-coordinate
	 */
	protected void notifySingleTap(float screenX, float screenY)
	{
		GLSurfaceView view = getView();
		if (view != null)
			view.queueEvent(new SingleTapTask(this, screenX, screenY));
	}

	/**
	 * Notifies the listener that a touch has ended.
	 *
	 * @param screenX Touch x-coordinate
	 * @param screenY Touch y-coordinate
	 */
	protected void notifyTouchUp(float screenX, float screenY)
	{
		GLSurfaceView view = getView();
		if (view != null)
			view.queueEvent(new TouchUpTask(this, screenX, screenY));
	}

	/**
	 * Sets the offset of the view's x-scroll.  Only applies when paging is set to be
	 * controlled from outside, and reports a page change to the {@link ScrollCallback}
	 * once the offset has moved by at least the threshold.
	 *
	 * @param offset The percentage or offset to set.  This value will be ignored
	 * if it is invalid (outside [0-1] range).
	 * @param threshold The threshold needed to report a change.  This value is
	 * interpreted as a percentage to change before reporting.
	 */
	public void setOffset(float offset, float threshold)
	{
		// Ignore when paging is touch-driven or not chosen yet, or the offset is out of range.
		if (enabled == null || !enabled || offset < 0 || offset > 1)
			return;

		// Set the offset.
		this.offset = offset;

		// If nothing was reported yet, remember the current offset as the base.
		if (lastReported == -1)
			lastReported = this.offset;

			// The offset moved by at least the threshold since the last report.
		else if (Math.abs(this.offset - lastReported) - 0.0001f >= threshold)
		{
			// Remember the reported offset.
			lastReported = this.offset;

			// Report a page change
			notifyPageChanged();
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		notifyTap(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		if (enabled != null && !enabled)
		{
			// If we are not finished scrolling and the user taps the screen, normalize the scroller
			if (!scroller.isFinished())
			{
				scrollX = scroller.getCurrX();
				clampScroll(scrollX);
				scroller.forceFinished(true);
			}

			// Returning true for ACTION_DOWN lets the detector go on to deliver scroll and fling
			// events for this gesture.
			return true;
		}

		return false;
	}

	/**
	 * Notifies the listener of a confirmed single tap.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)
	{
		notifySingleTap(event.getX(), event.getY());

		return true;
	}

	/**
	 * Flings the scroller toward the neighbouring page and moves the page bounds to
	 * where the fling ends.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (enabled != null && !enabled)
		{
			scrolling = false;

			// Minimum x-position of the fling
			int overscrollLeft = pageStart;

			// If the view sits exactly at the page start, allow flinging back one page.
			if (scrollX == pageStart && pageStart > 0)
				overscrollLeft -= screenWidth;

			// Allow a small overscroll at the first and last page
			int overscrollX = pageStart == 0 && velocityX > 0 || pageEnd == maxScroll && velocityX < 0 ? overscroll : 0;

			// Clamped x-velocity of fling
			int clampedX = velocityX < 0 ? flingVelocity : -1 * flingVelocity;
			if (Math.abs(velocityX) > flingVelocity)
				clampedX = Math.round(velocityX) * -1;

			scroller.fling(scrollX, 0, clampedX, 0, overscrollLeft, pageEnd, 0, 0, overscrollX, 0);

			// Move the page bounds to the fling's destination
			if (scroller.getFinalX() < maxScroll)
			{
				pageStart = scroller.getFinalX();
				pageEnd = pageStart + screenWidth;
			}

			// If the page boundaries have changed, notify the listener
			if (prevStart != pageStart && prevEnd != pageEnd)
				notifyPageChanged();

			// Store the current page boundaries
			prevStart = pageStart;
			prevEnd = pageEnd;

			return true;
		}

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY)
	{
		// Synchronous scrolling
		if (enabled != null && !enabled)
		{
			// This fills the initial down point for a scroll. The logic relies on the down being set
			// during the scroll to determine the direction and how much we scrolled so that we can
			// snap into proper alignment.
			downX = e1.getX();

			// Store the current page boundaries before doing any scrolling, this is used for determining
			// if the view definitely scrolled to a new position once the user stops touching the view.
			prevStart = pageStart;
			prevEnd = pageEnd;

			// Minimum x-position of the scroll
			int overscrollLeft = pageStart;

			// If the view sits exactly at the page start, allow scrolling back one page.
			if (scrollX == pageStart && pageStart > 0)
				overscrollLeft -= screenWidth;

			// Scroll is valid?
			if (scrollX + dX >= overscrollLeft && scrollX + dX <= pageEnd)
				scroller.startScroll(scrollX, 0, Math.round(dX), 0, 0);

			scrolling = true;

			return true;
		}

		return false;
	}
}
