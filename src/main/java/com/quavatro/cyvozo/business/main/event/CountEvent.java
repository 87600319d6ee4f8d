/*
 * Mutable event carrying one public int count, zero until assigned.
 */
package com.quavatro.cyvozo.business.main.event;

public class CountEvent {
    public int count;
}
