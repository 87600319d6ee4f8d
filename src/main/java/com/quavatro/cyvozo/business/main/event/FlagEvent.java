/*
 * Mutable event carrying one public boolean flag, false until assigned.
 */
package com.quavatro.cyvozo.business.main.event;

public class FlagEvent {
    public boolean flag;
}
