package com.quavatro.glrender.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * Texture helpers of the camera drawers: a texture is made on first use (id -1) and its pixels
 * replaced on later calls with the same id.
 */
public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    /** A camera (external OES) texture. */
    public static int genTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** An RGBA picture. */
    public static int loadTexture(Buffer data, int width, int height, int usedTexId) {
        return load(data, width, height, usedTexId, GLES20.GL_RGBA);
    }

    /** One plane (Y, U or V) of a YUV frame, one byte a pixel. */
    public static int loadYUVTexture(Buffer data, int width, int height, int usedTexId) {
        return load(data, width, height, usedTexId, GLES20.GL_LUMINANCE);
    }

    /** The interleaved UV plane of an NV21/NV12 frame, two bytes a pixel. */
    public static int loadUVTexture(Buffer data, int width, int height, int usedTexId) {
        return load(data, width, height, usedTexId, GLES20.GL_LUMINANCE_ALPHA);
    }

    private static int load(Buffer data, int width, int height, int usedTexId, int format) {
        if (data == null) {
            return usedTexId;
        }
        data.position(0);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        if (usedTexId == NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
            return textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format, GLES20.GL_UNSIGNED_BYTE, data);
        return usedTexId;
    }
}
