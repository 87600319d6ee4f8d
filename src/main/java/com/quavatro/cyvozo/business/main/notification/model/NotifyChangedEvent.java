package com.quavatro.cyvozo.business.main.notification.model;

/**
 * Posted when the stored notifications change, so their list reloads.
 */
public class NotifyChangedEvent {
}
