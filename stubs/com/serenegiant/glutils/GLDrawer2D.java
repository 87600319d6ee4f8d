// Stand-in for the UVCCamera / serenegiant GL helpers (com.serenegiant.*), which no registry serves:
// only the members the project calls. The GPU is not rebuilt here: no EGL display, surfaces or
// textures are made; the objects keep their state so that the callers' flow runs.
package com.serenegiant.glutils;

public class GLDrawer2D {
    private int mTexId = -1;
    private int mRenderTexId = -1;
    private int mRenderWidth;
    private int mRenderHeight;

    public GLDrawer2D(float[] vertices, float[] texcoord, boolean isOES) {
    }

    public int initTex() {
        mTexId = GLHelper.nextTextureId();
        return mTexId;
    }

    public int initRenderTex(int width, int height) {
        mRenderWidth = width;
        mRenderHeight = height;
        mRenderTexId = GLHelper.nextTextureId();
        return mRenderTexId;
    }

    public void draw(int texId, int blendTexId, float[] mvpMatrix, float[] texMatrix, float[] blendTexMatrix, int offset) {
    }

    public int drawToTex(int texId, float[] texMatrix, int offset, int width, int height, int flags) {
        return mRenderTexId;
    }

    public void release() {
        mTexId = -1;
        mRenderTexId = -1;
    }
}
