/*
 * Plain holder for two public strings, first and second, with no logic.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

public class NamePair {
    public String first;
    public String second;
}
