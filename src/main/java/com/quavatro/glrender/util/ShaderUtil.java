/*
 * createProgram compiles the vertex shader and then the fragment shader through loadShader, links
 * them into a new program and returns its id. At each failing step it deletes the shader and
 * program objects it has made so far and returns 0. Where compiling or linking fails, it first
 * logs the GL info log. Every call here is a GL call, so a GL context must be current on the
 * calling thread.
 */
package com.quavatro.glrender.util;

import android.opengl.GLES20;
import android.util.Log;

/** Compiles and links a GL program; 0 when a shader does not compile or the program does not link. */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    public static int loadShader(int type, String source) {
        // glCreateShader returns 0 when it cannot make a shader, so 0 is passed straight on as the
        // failure value.
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The info log is read before the shader is deleted, because it cannot be read once the
        // shader is gone.
        if (compiled[0] == 0) {
            Log.e(TAG, "shader " + type + " not compiled: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On a failed link, the log is read before the program is deleted. Both shaders are then
        // deleted too, since nothing else on this path holds them.
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "program not linked: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        return program;
    }
}
