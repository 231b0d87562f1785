package com.quatevo.leengl.gesture;

/**
 * Listener that receives basic touch events on the render thread.
 */
public interface GestureCallback {

    /**
     * Called when the user touches the screen.
     * This method is invoked on the render thread.
     *
     * @param x Touch x-coordinate
     * @param y Touch y-coordinate
     * @param pressure Pressure applied to the touch point
     */
    void onTouchDown(float x, float y, float pressure);

    /**
     * Called when the user stops touching the screen.
     * This method is invoked on the render thread.
     *
     * @param x Touch x-coordinate
     * @param y Touch y-coordinate
     */
    void onTouchUp(float x, float y);

    /**
     * Called when the user double taps the screen.
     * This method is invoked on the render thread.
     *
     * @param screenX Touch x-coordinate
     * @param screenY Touch y-coordinate
     */
    void onDoubleTap(float screenX, float screenY);

    /**
     * Called when the user performs a single-tap.
     * This method is invoked on the render thread.
     *
     * @param screenX Touch x-coordinate
     * @param screenY Touch y-coordinate
     */
    void onSingleTap(float screenX, float screenY);
}
