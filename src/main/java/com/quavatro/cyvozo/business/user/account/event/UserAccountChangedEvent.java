package com.quavatro.cyvozo.business.user.account.event;

/**
 * Posted when the user's info was edited.
 */
public class UserAccountChangedEvent {
}
