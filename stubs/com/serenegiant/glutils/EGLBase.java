// Stand-in for the UVCCamera / serenegiant GL helpers (com.serenegiant.*), which no registry serves:
// only the members the project calls. The GPU is not rebuilt here: no EGL display, surfaces or
// textures are made; the objects keep their state so that the callers' flow runs.
package com.serenegiant.glutils;

public abstract class EGLBase {
    public static final int EGL_FLAG_DEPTH_BUFFER = 0x01;
    public static final int EGL_FLAG_RECORDABLE = 0x02;

    public interface IContext {
    }

    public interface IEglSurface {
        void makeCurrent();

        void swap();

        void release();
    }

    public static EGLBase createFrom(int maxClientVersion, IContext sharedContext, boolean withDepthBuffer,
                                     int stencilBits, boolean isRecordable) {
        return new Plain(maxClientVersion);
    }

    public abstract IContext getContext();

    public abstract IEglSurface createFromSurface(Object surface);

    public abstract IEglSurface createOffscreen(int width, int height);

    public abstract void makeDefault();

    public abstract void release();

    private static final class Plain extends EGLBase {
        private final int mVersion;
        private boolean mReleased;

        Plain(int version) {
            mVersion = version;
        }

        @Override
        public IContext getContext() {
            return new IContext() {
            };
        }

        @Override
        public IEglSurface createFromSurface(Object surface) {
            if (mReleased) {
                throw new IllegalStateException("EGLBase released");
            }
            return new PlainSurface();
        }

        @Override
        public IEglSurface createOffscreen(int width, int height) {
            return createFromSurface(null);
        }

        @Override
        public void makeDefault() {
        }

        @Override
        public void release() {
            mReleased = true;
        }
    }

    private static final class PlainSurface implements IEglSurface {
        @Override
        public void makeCurrent() {
        }

        @Override
        public void swap() {
        }

        @Override
        public void release() {
        }
    }
}
