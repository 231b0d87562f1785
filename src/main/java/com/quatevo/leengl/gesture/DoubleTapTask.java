/*
 * Hands a double tap at the captured coordinates to the current GestureCallback when the render
 * thread runs it.
 */
package com.quatevo.leengl.gesture;

class DoubleTapTask implements Runnable {
    final ScrollGestureListener outer;
    private final float x, y;

    DoubleTapTask(ScrollGestureListener scrollListener, float x, float y) {
        outer = scrollListener;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        final GestureCallback listener = outer.getListener();
        // Skipped when no listener was set or it has been collected.
        if (listener != null)
            listener.onDoubleTap(x, y);
    }
}
