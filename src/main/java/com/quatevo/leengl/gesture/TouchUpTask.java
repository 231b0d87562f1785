/*
 * Hands the position where a pointer lifted to the current GestureCallback when run on the render
 * thread.
 */
package com.quatevo.leengl.gesture;

class TouchUpTask implements Runnable {
    final ScrollGestureListener outer;
    private final float x, y;

    TouchUpTask(ScrollGestureListener scrollListener, float x, float y) {
        outer = scrollListener;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        final GestureCallback listener = outer.getListener();
        // Null if unset or collected.
        if (listener != null)
            listener.onTouchUp(x, y);
    }
}
