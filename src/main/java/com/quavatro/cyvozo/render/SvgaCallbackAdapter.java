package com.quavatro.cyvozo.render;

import com.opensource.svgaplayer.b;

/**
 * The bodies are empty so that subclasses override only the callback they need.
 */
public abstract class SvgaCallbackAdapter implements b {
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void a(int i, double v) {

    }
}
