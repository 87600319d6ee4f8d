/*
 * Empty event class: it carries no data, only its type.
 */
package com.quavatro.cyvozo.newcontributor.event;

public class PlaceholderEvent {

    public PlaceholderEvent() {

    }
}
