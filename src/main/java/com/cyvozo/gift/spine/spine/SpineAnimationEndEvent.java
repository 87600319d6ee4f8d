package com.cyvozo.gift.spine.spine;

/**
 * The spine view reached the end of its animation.
 */
public class SpineAnimationEndEvent {
}
