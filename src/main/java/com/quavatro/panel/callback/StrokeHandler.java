/*
 * Stroke contract: start, move and end at coordinates, report activity, draw onto a Canvas.
 */
package com.quavatro.panel.callback;

import android.graphics.Canvas;

public interface StrokeHandler {

    void startStroke(float x, float y);

    void drawStroke(Canvas canvas);

    boolean isActive();

    void moveStroke(float x, float y);

    void endStroke(float x, float y);
}
