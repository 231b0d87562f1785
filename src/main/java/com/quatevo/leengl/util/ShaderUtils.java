package com.quatevo.leengl.util;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderUtils {
    /**
     * Both shader ids must already be compiled; a failed link or a zero program id throws instead
     * of returning 0.
     */
    public static int linkProgram(int vertexShaderId, int fragmentShaderId) {
        int programId = GLES20.glCreateProgram();
        if (programId != 0) {
            // Bind the vertex shader to the program.
            GLES20.glAttachShader(programId, vertexShaderId);

            // Bind the fragment shader to the program.
            GLES20.glAttachShader(programId, fragmentShaderId);

            // Link the two shaders together into a program.
            GLES20.glLinkProgram(programId);

            // Get the link status.
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program.
            if (linkStatus[0] == 0) {
                // The info log is read before glDeleteProgram because it is gone once the program
                // is deleted.
                Log.e("ShaderHelper", "Error compiling program: " + GLES20.glGetProgramInfoLog(programId));
                GLES20.glDeleteProgram(programId);
                programId = 0;
            }
        }

        if (programId == 0) {
            throw new RuntimeException("Error creating program.");
        }

        return programId;
    }

    /**
     * Must run on a thread with a current GL context; otherwise glCreateShader returns 0 and this
     * throws.
     */
    public static int compileShader(int shaderType, String shaderSource) {
        int shaderId = GLES20.glCreateShader(shaderType);

        if (shaderId != 0) {
            // Pass in the shader source.
            GLES20.glShaderSource(shaderId, shaderSource);

            // Compile the shader.
            GLES20.glCompileShader(shaderId);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                // The info log is read before the shader is deleted; the shader type is logged as
                // its raw GL constant.
                Log.e("ShaderHelper", "Error compiling shader: " + shaderType + ". " + GLES20.glGetShaderInfoLog(shaderId));
                GLES20.glDeleteShader(shaderId);
                shaderId = 0;
            }
        }

        if (shaderId == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shaderId;
    }
}
