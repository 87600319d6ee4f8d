package com.cyvozo.gift.spine.spine;

/**
 * A spine or SVGA gift animation finished playing.
 */
public class SpineFinishedEvent {
}
