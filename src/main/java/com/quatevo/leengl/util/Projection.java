package com.quatevo.leengl.util;

import android.graphics.PointF;
import android.opengl.GLU;
import android.opengl.Matrix;

public class Projection {
    /**
     * Handles the conversion of 2D screen coordinates to 3D view coordinates using GluUnProject.
     *
     * @param x Screen x-coordinate
     * @param y Screen y-coordinate
     * @param modelMatrix A copy of the 4x4 model matrix currently used for the current frame.
     * @param viewMatrix A copy of the 4x4 view matrix currently used for the current frame.
     * @param projection A copy of the 4x4 projection matrix currently used for the current frame.
     * @param viewport The current viewport.
     * @param minZ The min z-order value in the current scene.
     * @param maxZ The max z-order value in the current scene.
     * @return PointF containing the view coordinates, or null if unprojecting failed.
     */
    public static PointF unproject(float x, float y, float[] modelMatrix, float[] viewMatrix,
                                   float[] projection, int[] viewport, float minZ, float maxZ) {
        float[] nearPos = new float[4];
        float[] farPos = new float[4];

        // Screen y grows downward while GL window y grows upward, so y is flipped against the
        // viewport height (viewport[3]).
        y = (float)viewport[3] - y;

        float[] m = new float[16];

        // The model and view matrices are combined into one matrix because gluUnProject takes a
        // single model-view matrix.
        // View times model, the order the models are drawn with.
        Matrix.multiplyMM(m, 0, viewMatrix, 0, modelMatrix, 0);
        // Unprojecting at window depth 0 and 1 gives the points on the near and far planes under
        // the touch; gluUnProject returns 1 on success.
        boolean nearPlaneResult = GLU.gluUnProject(x, y, 0f, m, 0, projection, 0,
                viewport, 0, nearPos, 0) == 1;
        boolean farPlaneResult = GLU.gluUnProject(x, y, 1f, m, 0, projection, 0,
                viewport, 0, farPos, 0) == 1;

        PointF viewCoord = null;
        if (nearPlaneResult && farPlaneResult) {
            nearPos = perspectiveDivide(nearPos);
            farPos = perspectiveDivide(farPos);

            // Moves from the near point along the near-to-far direction by nearPos[2] scaled over
            // the scene depth range; minZ equal to maxZ divides by zero.
            float xW = nearPos[0] + ((nearPos[2]) * ((farPos[0] - nearPos[0]) / (maxZ - minZ)));
            float yW = nearPos[1] + ((nearPos[2]) * ((farPos[1] - nearPos[1]) / (maxZ - minZ)));
            viewCoord = new PointF(xW, yW);
        }

        return viewCoord;
    }

    /**
     * Divides the vector by w
     *
     * @param vector 4 value float array
     * @return float[4] normalized copy of vector
     */
    private static float[] perspectiveDivide(float[] vector) {
        // Every element, w included, is divided by the original w, so the result ends with w equal
        // to 1.
        float[] normal = new float[4];
        for (int i = 0; i < vector.length; i++) {
            normal[i] = vector[i] / vector[3];
        }

        return normal;
    }

}
