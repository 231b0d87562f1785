/*
 * Draws the settings button as a textured quad and decides whether a tap lands on it. The renderer
 * sets its anchor and offset every frame. hitTest moves the unprojected point back by 35% of that
 * offset and checks it against the quad's bounds, which are enlarged by 0.1 on every side.
 */
package com.quatevo.wallpaper.synergy;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

public class SettingsButton extends SizedQuad {

    private PointF touchPoint = new PointF();
    private float offsetX = 0;
    private float offsetY = 0;

    public SettingsButton(GLSurfaceView parentView, boolean landscape) {
        // Both the width and the height are 0.8 in landscape and 0.5 in portrait, so the quad is
        // always square.
        super(parentView, landscape ? 0.8f : 0.5f, !landscape ? 0.5f : 0.8f);

        initBuffers();

        // Textures
        loadTextures(new String[]{"Settings.pkm", "Settings_alpha.pkm"});
        this.textureCount = 2;
    }

    private PointF applyOffset(PointF point) {
        final float offsetFactor = 0.35f;
        PointF result = new PointF();
        float x = offsetX * offsetFactor;
        float y = offsetY * offsetFactor;

        // Example: an offset of (1.35, 1.90) shifts the point by (0.4725, 0.665).
        result.x = point.x - x;
        result.y = point.y - y;

        return result;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setTouchPoint(PointF touchPoint) {
        this.touchPoint.set(touchPoint);
    }

    public boolean hitTest(PointF point) {
        boolean hit = false;
        // A failed unprojection gives null, which counts as a miss.
        if (point == null) {
            return hit;
        }

        PointF finalPoint = applyOffset(point);
        RectF rect = new RectF();

        final float shiftX = 0.1f;
        final float shiftY = 0.1f;
        // With width 0.5 the box runs from -0.35 to 0.35. A negative top keeps top < bottom, which
        // RectF.contains needs.
        rect.left = -((getDimensions().width / 2f) + shiftX);
        rect.right = (getDimensions().width / 2f) + shiftX;
        rect.top = -((getDimensions().height / 2f) + shiftY);
        rect.bottom = (getDimensions().height / 2f) + shiftY;

        hit = rect.contains(finalPoint.x, finalPoint.y);
        return hit;
    }

    public void draw2() {
        pushMatrix();
            setPosition(touchPoint.x, touchPoint.y, -4.9f);
            draw();
        popMatrix();
    }

}
