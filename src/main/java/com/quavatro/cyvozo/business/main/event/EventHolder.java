package com.quavatro.cyvozo.business.main.event;

/**
 * Posted after the follow page's data changes, so the hall reloads its follow state.
 */
public class EventHolder {
}
