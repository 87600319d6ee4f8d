package com.quavatro.meelivevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * The events of the media engine. Players and senders report numbered events (3 error, 5 buffering,
 * 6 playing, 19 completed, 110 stall, 502 switch url, 602 first frame ...) to one EventListener;
 * the other listeners carry the player's extra information.
 */
public class VideoEvent {

    public interface EventListener {
        void onVideoEvent(int event);
    }

    public interface VideoRotationChangedEventListener {
        void OnVideoRotationChangedDegree(int degree);
    }

    public interface VideoSizeChangedListener {
        void OnVideoSizeChanged(int width, int height);
    }

    public interface CacheDownloadProEventListener {
        void onCacheVideoDownloadEvent(int what, int progress, String vid);
    }

    public interface CacheDownloadErrorCodeEventListener {
        void onCacheVideoDownloadErrorCodeEvent(int what, int errorCode, String vid);
    }

    public interface CacheDownloadInfoEventListener {
        void OnCacheDownloadInfoEventListener(String downloadParam, String vid);
    }

    public interface VideoPlayerSeiInfoEventListener {
        void onSeiInfo(int type, int size, ByteBuffer data);
    }

    /**
     * Hands the events that the engine raises on its own threads to the listener on the main
     * thread. The listener is held weakly, so a handler left behind does not keep it alive.
     */
    public static class EventHandler extends Handler {
        private final WeakReference<EventListener> mListener;

        private EventHandler(Looper looper, EventListener listener) {
            super(looper);
            mListener = new WeakReference<>(listener);
        }

        public static EventHandler getEventHandler(EventListener listener) {
            return new EventHandler(Looper.getMainLooper(), listener);
        }

        @Override
        public void handleMessage(Message msg) {
            EventListener listener = mListener.get();
            if (listener != null) {
                listener.onVideoEvent(msg.what);
            }
        }
    }
}
