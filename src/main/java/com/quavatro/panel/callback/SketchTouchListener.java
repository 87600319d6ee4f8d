/*
 * Callback for the down, move and up touch events of a SketchPadView, each passed along with that
 * view.
 */
package com.quavatro.panel.callback;

import android.view.MotionEvent;

import com.quavatro.panel.SketchPadView;

public interface SketchTouchListener {

    void onMove(SketchPadView sketchPadView, MotionEvent event);

    void onDown(SketchPadView sketchPadView, MotionEvent event);

    void onUp(SketchPadView sketchPadView, MotionEvent event);
}
