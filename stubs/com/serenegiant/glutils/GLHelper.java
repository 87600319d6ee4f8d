// Stand-in for the UVCCamera / serenegiant GL helpers (com.serenegiant.*), which no registry serves:
// only the members the project calls. The GPU is not rebuilt here: no EGL display, surfaces or
// textures are made; the objects keep their state so that the callers' flow runs.
package com.serenegiant.glutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.atomic.AtomicInteger;

public class GLHelper {
    private static final AtomicInteger sNextTexture = new AtomicInteger(1);

    static int nextTextureId() {
        return sNextTexture.getAndIncrement();
    }

    /**
     * Reads the PNG (from the path, or the bitmap given) and answers {texture id, width, height};
     * a texture id of 0 when there is no picture.
     */
    public static int[] loadTextureFromPNG(Object context, String path, Bitmap bitmap) {
        Bitmap picture = bitmap;
        if (picture == null && path != null) {
            picture = BitmapFactory.decodeFile(path);
        }
        if (picture == null) {
            return new int[]{0, 0, 0};
        }
        return new int[]{nextTextureId(), picture.getWidth(), picture.getHeight()};
    }

    public static void deleteTex(int texId) {
    }
}
