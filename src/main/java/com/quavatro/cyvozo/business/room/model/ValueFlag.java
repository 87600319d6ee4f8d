/*
 * Plain holder pairing a double amount with an enabled flag; it has no logic.
 */
package com.quavatro.cyvozo.business.room.model;

public class ValueFlag {
    public double amount;
    public boolean enabled;
}
