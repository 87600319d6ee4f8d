/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.quavatro.cyvozo.business.commercial.room.placeholder;

public class PlaceholderMarker {
    public PlaceholderMarker() {
    }
}
