package dalravex.exocrengine;

import android.graphics.Bitmap;

/** Stand-in for the card recognition engine of the same name (a native library no registry serves): it is never loaded here, so it finds no card. */
public final class DALRAVEXEngine {

    private DALRAVEXEngine() {
    }

    /** Writes no version; -1: no engine. */
    public static int nativeGetVersion(byte[] version) {
        return -1;
    }

    public static int nativeNV21toRGB888(byte[] nv21, int width, int height, byte[] rgb) {
        return -1;
    }

    /** Leaves the quad at zeros: no card found. */
    public static int nativeDetectCardQuad(byte[] rgb, int width, int height, double[] quad, int mode) {
        return -1;
    }

    public static int nativeDetectCardQuadStill(Bitmap bitmap, double[] quad, int limit) {
        return -1;
    }

    public static float nativeGetFocusScore(byte[] data, int width, int height, int left, int top, int right, int bottom) {
        return 0f;
    }

    /** No card image recognized. */
    public static Bitmap nativeRecoCardQuad(byte[] rgb, int width, int height, double[] quad, byte[] result, int resultSize, int type, int limit) {
        return null;
    }

    public static Bitmap nativeTransformImageStill(Bitmap bitmap, int limit, double[] quad) {
        return null;
    }
}
