/*
 * Event holding one int value, set only by its constructor.
 */
package com.quavatro.cyvozo.business.main.event;

public class BoundarySlideEvent {
    private int boundarySlide;

    public BoundarySlideEvent(int boundarySlide) {
        this.boundarySlide = boundarySlide;
    }
}
