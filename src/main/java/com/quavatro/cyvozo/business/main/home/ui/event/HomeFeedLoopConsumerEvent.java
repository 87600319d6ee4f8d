package com.quavatro.cyvozo.business.main.home.ui.event;

/**
 * Asks the home content view to start its feed loop if it is not running.
 */
public class HomeFeedLoopConsumerEvent {
}
