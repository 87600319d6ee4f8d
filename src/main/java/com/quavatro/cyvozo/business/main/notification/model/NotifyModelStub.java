/*
 * Empty placeholder class in the notification model package, with no members.
 */
package com.quavatro.cyvozo.business.main.notification.model;

public class NotifyModelStub {
}
