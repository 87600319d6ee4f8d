/*
 * Empty event class with no fields, carrying nothing beyond its type.
 */
package com.quavatro.cyvozo.business.main.event;

public class SignalEvent {}
