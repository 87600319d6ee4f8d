/*
 * Event class with no fields or methods, carrying nothing beyond its type.
 */
package com.quavatro.cyvozo.business.main.event;

public class EmptyEvent {
}
