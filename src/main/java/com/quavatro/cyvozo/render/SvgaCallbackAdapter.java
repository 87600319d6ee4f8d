/*
 * Empty implementations of every SVGACallback method, so a subclass overrides only what it needs,
 * such as onFinished.
 */
package com.quavatro.cyvozo.render;

import com.opensource.svgaplayer.SVGACallback;

public abstract class SvgaCallbackAdapter implements SVGACallback {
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
