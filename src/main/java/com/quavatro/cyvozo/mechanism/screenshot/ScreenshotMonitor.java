/*
 * Watches the internal and external image stores and routes screenshot paths to one listener. The
 * first start() builds a Handler on the BackgroundThread looper and one ScreenshotObserver per
 * store URI, all sharing that handler. start() then registers them with the content resolver,
 * stop() unregisters them, and cancelTimers() drops queued handler work and each observer's retry
 * timer. stop() and cancelTimers() act only after start() has run once.
 */
package com.quavatro.cyvozo.mechanism.screenshot;

import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.concurrent.thread.BackgroundThread;
import com.quavatro.cyvozo.base.utils.tuple.Pair;
import com.quavatro.cyvozo.common.functional.FluentIterable;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ScreenshotMonitor {
    private static final List<Uri> MEDIA_URIS = Arrays.asList(
            MediaStore.Images.Media.INTERNAL_CONTENT_URI,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    private final ScreenshotListener listener;
    private Handler handler;
    private List<Pair<Uri, ScreenshotObserver>> observers;
    /**
     * Set by the first init() and never cleared, so a start() after stop() reuses the same handler
     * and observers.
     */
    private boolean started = false;

    public ScreenshotMonitor(ScreenshotListener listener) {
        this.listener = listener;
    }

    private void init() {
        if (!started) {
            started = true;
            // Content changes reach the observers on this looper, so media queries and bitmap
            // decoding run off the caller's thread.
            handler = new Handler(BackgroundThread.get().getLooper());
            observers = FluentIterable.from(MEDIA_URIS).map(new Func1<Uri, Pair<Uri, ScreenshotObserver>>() {
                @Override
                public Pair<Uri, ScreenshotObserver> call(Uri uri) {
                    return new Pair<>(uri, new ScreenshotObserver(uri, handler, ScreenshotMonitor.this.listener));
                }
            }).toList();
        }
    }

    public void start() {
        this.init();
        FluentIterable.from(this.observers).forEach(new Action1<Pair<Uri, ScreenshotObserver>>() {
            @Override
            public void call(Pair<Uri, ScreenshotObserver> uriObserver) {
                AppContextUtils.getContentResolver().registerContentObserver(uriObserver.first(), false, uriObserver.second());
            }
        });
    }

    public void stop() {
        Contracts.assertValid(this.started);
        // Keeps stop() from walking the null observers list when start() was never called.
        if (this.started) {
            FluentIterable.from(observers).forEach(new Action1<Pair<Uri, ScreenshotObserver>>() {
                @Override
                public void call(Pair<Uri, ScreenshotObserver> uriObserver) {
                    AppContextUtils.getContentResolver().unregisterContentObserver(uriObserver.second());
                }
            });
        }
    }

    public void cancelTimers() {
        if (this.started) {
            // A null token removes every pending message on this handler, including change
            // notifications that are queued but not yet delivered.
            this.handler.removeCallbacksAndMessages(null);
            FluentIterable.from(this.observers).forEach(new Action1<Pair<Uri, ScreenshotObserver>>() {
                @Override
                public void call(Pair<Uri, ScreenshotObserver> uriObserver) {
                    uriObserver.second().cancelTimer();
                }
            });
        }
    }
}
