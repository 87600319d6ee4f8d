/*
 * Mutable holder for one integer count that starts at zero.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

/**
 * 记录个数
 */

public class CounterModel {
    public int count = 0;
}
