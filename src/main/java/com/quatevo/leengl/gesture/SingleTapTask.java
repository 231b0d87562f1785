/*
 * Hands a confirmed single tap at the captured coordinates to the current GestureCallback on the
 * render thread.
 */
package com.quatevo.leengl.gesture;

class SingleTapTask implements Runnable {
    final ScrollGestureListener outer;
    private final float x, y;

    SingleTapTask(ScrollGestureListener scrollListener, float x, float y) {
        outer = scrollListener;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        final GestureCallback listener = outer.getListener();
        // Null when no listener was set or it was collected.
        if (listener != null)
            listener.onSingleTap(x, y);
    }
}
