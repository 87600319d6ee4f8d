// Stand-in for the UVCCamera / serenegiant GL helpers (com.serenegiant.*), which no registry serves:
// only the members the project calls. The GPU is not rebuilt here: no EGL display, surfaces or
// textures are made; the objects keep their state so that the callers' flow runs.
package com.serenegiant.glutils;

import java.util.concurrent.LinkedBlockingQueue;

/** A worker with its own EGL context: onStart, then queued events and requests, then onStop. */
public abstract class EglTask implements Runnable {
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private final EGLBase mEgl;
    private volatile boolean mRunning;

    public EglTask(EGLBase.IContext sharedContext, int flags) {
        mEgl = EGLBase.createFrom(3, sharedContext, false, 0, false);
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract boolean onError(Exception e);

    protected abstract Object processRequest(int request, int arg1, int arg2, Object obj);

    public EGLBase getEgl() {
        return mEgl;
    }

    public EGLBase.IContext getContext() {
        return mEgl.getContext();
    }

    public void makeCurrent() {
    }

    public void queueEvent(Runnable task) {
        if (task != null) {
            mQueue.offer(task);
        }
    }

    public void offer(int request, int arg1, int arg2, Object obj) {
        final int r = request;
        final int a1 = arg1;
        final int a2 = arg2;
        final Object o = obj;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                processRequest(r, a1, a2, o);
            }
        });
    }

    public void releaseSelf() {
        mRunning = false;
        mQueue.offer(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void release() {
        releaseSelf();
    }

    @Override
    public void run() {
        mRunning = true;
        try {
            onStart();
            while (mRunning) {
                Runnable task = mQueue.take();
                if (!mRunning) {
                    break;
                }
                try {
                    task.run();
                } catch (Exception e) {
                    if (onError(e)) {
                        break;
                    }
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            onStop();
            mEgl.release();
        }
    }
}
