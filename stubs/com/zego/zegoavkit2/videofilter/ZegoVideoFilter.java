// Stand-in for the Zego live-room SDK (com.zego.*), which no registry serves: only the members the
// project calls. No network or media: calls answer at once on the caller's thread.
package com.zego.zegoavkit2.videofilter;

import java.nio.ByteBuffer;

public abstract class ZegoVideoFilter {
    public static final int BUFFER_TYPE_MEM = 1;
    public static final int BUFFER_TYPE_SURFACE_TEXTURE = 2;
    public static final int BUFFER_TYPE_ASYNC_I420_MEM = 16;
    public static final int BUFFER_TYPE_SYNC_GL_TEXTURE_2D = 32;

    public interface Client {
        void destroy();

        void onProcessCallback(int textureId, int width, int height, long timestamp100n);
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected int supportBufferType() {
        return BUFFER_TYPE_SYNC_GL_TEXTURE_2D;
    }

    protected int dequeueInputBuffer(int width, int height, int stride) {
        return -1;
    }

    protected ByteBuffer getInputBuffer(int bufferIndex) {
        return null;
    }

    protected void queueInputBuffer(int bufferIndex, int width, int height, int stride, long timestamp100n) {
    }

    protected void onProcessCallback(int textureId, int width, int height, long timestamp100n) {
    }
}
