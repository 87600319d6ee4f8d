package com.quavatro.meelivevideo;

/**
 * The media engine's native helpers for GL read-back (pixel buffer objects through GLES 3) and
 * animated WebP output; they live in the engine's native library.
 */
public class VideoEffect {
    static {
        VideoEngine.loadLibraries();
    }

    /** A handle of the GLES 3 functions, 0 when the device has none. */
    public static native int glLoadGlesV3();

    public static native void glBufferDataPBO(int glHandle, int target, int size, int data, int usage);

    public static native void glReadPixelsPBO(int glHandle, int x, int y, int width, int height, int format, int type, int offset);

    public static native int compileWebp(byte[] frames, int width, int height, int count, String outPath);
}
