/*
 * Hands a touch-down position and pressure, captured on the UI thread, to the current
 * GestureCallback on the render thread.
 */
package com.quatevo.leengl.gesture;

class TouchDownTask implements Runnable {
    final ScrollGestureListener outer;
    private final float x, y, pressure;

    TouchDownTask(ScrollGestureListener scrollListener, float x, float y, float pressure) {
        outer = scrollListener;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    @Override
    public void run() {
        // Fetched at run time, so a listener set after queueing still gets the event.
        final GestureCallback listener = outer.getListener();
        if (listener != null)
            listener.onTouchDown(x, y, pressure);
    }
}
