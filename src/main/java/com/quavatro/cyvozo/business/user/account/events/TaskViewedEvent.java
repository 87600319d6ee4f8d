package com.quavatro.cyvozo.business.user.account.events;

/**
 * Posted when the user looked at the task centre's tasks.
 */
public class TaskViewedEvent {
}
