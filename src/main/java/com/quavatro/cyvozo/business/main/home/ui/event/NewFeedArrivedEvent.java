package com.quavatro.cyvozo.business.main.home.ui.event;

/**
 * Posted by the feed loader when a new feed arrives.
 */
public class NewFeedArrivedEvent {
}
