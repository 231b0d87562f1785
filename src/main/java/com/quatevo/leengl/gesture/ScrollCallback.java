package com.quatevo.leengl.gesture;

/**
 * Listener that is told on the render thread when the view has scrolled to another page.
 */
public interface ScrollCallback {
    void onPageChanged();
}
