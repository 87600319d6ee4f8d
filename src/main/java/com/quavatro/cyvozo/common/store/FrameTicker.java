/*
 * Produces a tick once per second on the main thread and fans it out to listeners on the next
 * Choreographer frame. The static block starts the loop when the class is first used, and each run
 * bumps a shared counter. listenEveryNTicks wraps a listener so that it fires on every Nth tick,
 * and returns a Runnable that unregisters it.
 */
package com.quavatro.cyvozo.common.store;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameTicker {
    private final static AtomicInteger tickCounter = new AtomicInteger(0);

    private final static Handler handler = new Handler(Looper.getMainLooper());

    static {
        // The first tick comes a second after class initialization, so the listeners field,
        // declared further down, is already set when scheduleFrame reads it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postTick(tickCounter.incrementAndGet());
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    static void postTick(int tick) {
        scheduleFrame(tick);
    }

    private static void scheduleFrame(final int tick) {
        final List<OnTickListener> listeners = FrameTicker.listeners;
        if (!listeners.isEmpty()) {
            Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // The live list is iterated at frame time, not a copy taken when the callback
                    // was posted.
                    for (OnTickListener listener : listeners) {
                        listener.onTick(tick);
                    }
                }
            });
        }
    }

    private final static List<OnTickListener> listeners = new ArrayList<OnTickListener>(10);

    public static void removeOnTickListener(@NonNull OnTickListener onTickListener) {
        listeners.remove(onTickListener);
    }

    public static void addOnTickListener(@NonNull OnTickListener onTickListener) {
        listeners.add(onTickListener);
    }

    public static Runnable listenEveryNTicks(final int ticks, final OnTickListener listener) {
        final OnTickListener wrap = new OnTickListener() {
            int count = 0;

            @Override
            public void onTick(int tick) {
                count++;
                // ticks must be non-zero or the modulo throws on the first tick; with ticks 3 the
                // listener runs on its 3rd, 6th and later ticks and receives 3, not the tick
                // number.
                if (count % ticks == 0) {
                    listener.onTick(ticks);
                }
            }
        };

        addOnTickListener(wrap);

        return new Runnable() {
            @Override
            public void run() {
                removeOnTickListener(wrap);
            }
        };
    }

    public static interface OnTickListener {
        void onTick(int tick);
    }
}
