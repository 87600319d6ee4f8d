package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when the user asks to rush up the contributor rank.
 */
public class RushRankEvent {
}
