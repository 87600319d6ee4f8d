/*
 * Holds the default gift type, which starts at 2 unless reassigned.
 */
package com.cyvozo.gift.spine.model;

public class SpineConfig {
    public int defaultType = 2;
}
