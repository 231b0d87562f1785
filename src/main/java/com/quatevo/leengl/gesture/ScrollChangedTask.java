/*
 * Reports a page change to the current ScrollCallback when the GLSurfaceView runs this task on its
 * render thread.
 */
package com.quatevo.leengl.gesture;

class ScrollChangedTask implements Runnable {
    final ScrollGestureListener outer;

    ScrollChangedTask(ScrollGestureListener scrollListener) {
        outer = scrollListener;
    }

    @Override
    public void run() {
        final ScrollCallback callback = outer.getCallback();
        if (callback != null)
            callback.onPageChanged();
    }
}
