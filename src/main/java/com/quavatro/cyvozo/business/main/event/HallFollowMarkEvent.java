package com.quavatro.cyvozo.business.main.event;

/**
 * Asks the hall to show the follow mark on its title, at most once a week.
 */
public class HallFollowMarkEvent {
}
