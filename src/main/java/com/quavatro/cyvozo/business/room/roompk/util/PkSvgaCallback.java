package com.quavatro.cyvozo.business.room.roompk.util;

import com.opensource.svgaplayer.SVGACallback;

/**
 * An SVGA callback that ignores every event; the PK views override only what they use, most
 * often onFinished to take a one-shot animation off screen.
 */
public class PkSvgaCallback implements SVGACallback {

    @Override
    public void onPause() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onStep(int frame, double percentage) {
    }
}
