/*
 * Wraps another Log.LogImp so that a Throwable raised by the wrapped implementation does not reach
 * the caller. Each overridden method forwards its arguments unchanged to the delegate inside a try
 * block; on failure it prints the stack trace and returns normally. Logging, level reads, flushing
 * and closing all follow this pattern, so an instance can stand in wherever a Log.LogImp is
 * expected.
 */
package com.quavatro.cyvozo.logger.safe;

import com.tencent.mars.xlog.Log;

public class SafeLogImp implements Log.LogImp {

    /**
     * The wrapped implementation, fixed at construction; every method forwards to it.
     */
    private final Log.LogImp delegate;

    public SafeLogImp(Log.LogImp impl) {
        this.delegate = impl;
    }

    /**
     * Catching Throwable rather than Exception also stops Errors, such as UnsatisfiedLinkError
     * from a native call, from reaching the code that logged.
     */
    @Override
    public void logV(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            delegate.logV(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logI(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            delegate.logI(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logD(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            delegate.logD(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logW(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            delegate.logW(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logE(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            delegate.logE(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logF(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            delegate.logF(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLogLevel() {
        try {
            return delegate.getLogLevel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the delegate threw; the fixed value 6 is then returned in place of the
        // delegate's level.
        return 6;
    }

    @Override
    public void appenderClose() {
        try {
            delegate.appenderClose();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void appenderFlush(boolean b) {
        try {
            delegate.appenderFlush(b);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
