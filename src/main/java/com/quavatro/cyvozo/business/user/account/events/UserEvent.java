/*
 * Declares an empty type with no fields or methods.
 */
package com.quavatro.cyvozo.business.user.account.events;

public class UserEvent {
}
