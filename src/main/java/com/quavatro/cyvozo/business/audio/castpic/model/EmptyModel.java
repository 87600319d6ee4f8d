/*
 * Class with no fields and only an explicit, empty no-argument constructor.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

public class EmptyModel {
    public EmptyModel() {
    }
}
