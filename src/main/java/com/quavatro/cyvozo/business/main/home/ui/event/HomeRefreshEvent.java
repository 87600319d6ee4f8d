package com.quavatro.cyvozo.business.main.home.ui.event;

/**
 * Posted when the home content has new data for the feed view.
 */
public class HomeRefreshEvent {
}
