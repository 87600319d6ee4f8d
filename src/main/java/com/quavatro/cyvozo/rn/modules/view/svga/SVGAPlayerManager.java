/*
 * Exposes the SVGAPlayer animation view to React Native. JS props set the source, loop count,
 * clearing behaviour, play state and a target frame or percentage; the source is parsed
 * asynchronously and the animation starts once parsing completes. Player callbacks become
 * topChange events carrying an action name and an optional numeric value. The currentState field
 * belongs to the manager, not to a view, and is read when stepping to a frame or percentage.
 */
package com.quavatro.cyvozo.rn.modules.view.svga;

import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAPlayer;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;

public class SVGAPlayerManager extends SimpleViewManager<SVGAPlayer> implements ProguardKeep{
    private static final String TAG = "SVGAPlayerManager";
    private static final String NAME = "SVGAPlayer";
    /**
     * Volatile because prop updates write it and shouldAutoPlay reads it; one value covers every
     * view this manager creates.
     */
    private volatile String currentState = "";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected SVGAPlayer createViewInstance(ThemedReactContext reactContext) {
        return new SVGAPlayer(reactContext);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, final SVGAPlayer view) {
        // Each playback callback becomes one event, except onStep, which sends onFrame with the
        // integer frame and then onPercentage with the double percentage.
        view.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
                emitEvent(view, newEvent("onPause", null));
            }

            @Override
            public void onFinished() {
                emitEvent(view, newEvent("onFinished", null));
            }

            @Override
            public void onRepeat() {
                emitEvent(view, newEvent("onRepeat", null));
            }

            @Override
            public void onStep(int frame, double percentage) {
                WritableMap event = newEvent("onFrame", frame);
                emitEvent(view, event);
                event = newEvent("onPercentage", percentage);
                emitEvent(view, event);
            }
        });
    }

    /**
     * Casts the view's context to ReactContext and uses the view's id so JS delivers the event to
     * the matching component's onChange handler.
     */
    private static void emitEvent(SVGAPlayer view, WritableMap event) {
        ReactContext reactContext = (ReactContext) view.getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                view.getId(),
                "topChange",
                event);
    }

    private static WritableMap newEvent(String action, Object value) {
        WritableMap event = Arguments.createMap();
        event.putString("action", action);
        // Only Integer and Double values are written; null or any other type yields an event
        // holding just the action.
        if (value != null) {
            if (value instanceof Integer) {
                event.putInt("value", (Integer)value);
            }
            if (value instanceof Double) {
                event.putDouble("value", (Double)value);
            }
        }
        return event;
    }

    @ReactProp(name = "source")
    public void setSource(SVGAPlayer view, String source) {
        // The soft reference lets the view be collected while parsing is still running, in which
        // case the completion callback skips playback.
        final SoftReference<SVGAPlayer> player = new SoftReference<>(view);
        SVGAParser parser = new SVGAParser(view.getContext());

        // Sources starting with http are parsed as URLs, and a malformed URL loads nothing; any
        // other string is handed to the parser as it is.
        if (source.startsWith("http") || source.startsWith("https")) {
            URL svgaUrl = toURL(source);
            if (svgaUrl != null) {
                parser.parse(svgaUrl, autoPlayAfterLoaded(player));
            }
        } else {
            parser.parse(source, autoPlayAfterLoaded(player));
        }
    }

    @NonNull
    private SVGAParser.ParseCompletion autoPlayAfterLoaded(final SoftReference<SVGAPlayer> player) {
        return new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // Logs the player lookup, so a null player in the log shows the view was collected
                // before parsing finished.
                Log.d(TAG, "onComplete() called with: videoItem = [" + videoItem + "], player = [" + player.get() + "]");
                SVGAPlayer svgaPlayer = player.get();
                if (svgaPlayer != null) {
                    svgaPlayer.setVideoItem(videoItem);
                    svgaPlayer.startAnimation();
                }
            }

            @Override
            public void onError() {
                Log.e(TAG, "onError() called");
            }
        };
    }

    private URL toURL(String source) {
        URL svgaUrl = null;
        try {
            svgaUrl = new URL(source);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return svgaUrl;
    }

    /**
     * defaultInt = 1 applies when JS omits or clears loops.
     */
    @ReactProp(name = "loops", defaultInt = 1)
    public void setLoops(SVGAPlayer view, int loops) {
        view.setLoops(loops);
    }

    @ReactProp(name = "clearsAfterStop")
    public void setClearsAfterStop(SVGAPlayer view, boolean clearsAfterStop) {
        view.setClearsAfterStop(clearsAfterStop);
    }

    @ReactProp(name = "currentState")
    public void setCurrentState(SVGAPlayer player, String state) {
        currentState = state;
        // Unrecognised states only update currentState and leave the player as it is; stop passes
        // false and clear passes true to stopAnimation.
        switch (state) {
            case "start":
                player.startAnimation();
                break;
            case "pause":
                player.pauseAnimation();
                break;
            case "stop":
                player.stopAnimation(false);
                break;
            case "clear":
                player.stopAnimation(true);
                break;
        }
    }

    @ReactProp(name = "toFrame")
    public void stepToFrame(SVGAPlayer player, int toFrame) {
        // Negative frames are ignored; the second argument, taken from currentState, tells the
        // player whether to keep playing after the jump.
        if (toFrame >= 0) {
            player.stepToFrame(toFrame, shouldAutoPlay());
        }
    }

    private boolean shouldAutoPlay() {
        return currentState.equals("play");
    }

    @ReactProp(name = "toPercentage")
    public void stepToPercentage(SVGAPlayer player, double toPercentage) {
        if (toPercentage < 0.0d) return;
        player.stepToPercentage(toPercentage, shouldAutoPlay());
    }
}
