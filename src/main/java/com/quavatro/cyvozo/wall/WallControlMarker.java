/*
 * Empty marker interface with no methods, implemented by EmojiWallControl.
 */
package com.quavatro.cyvozo.wall;

public interface WallControlMarker {
}
