/*
 * Logs any pending OpenGL ES errors after an operation.
 */
package com.quavatro.meelivevideo;

import android.opengl.GLES20;
import android.util.Log;

class GLUtil {
    public static void checkGlError(String tag, String op) {
        int error;
        // glGetError returns one flag per call, so loop until cleared.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(tag, op + ": glError " + error);
        }
    }
}
