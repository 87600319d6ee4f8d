/*
 * Event holder for a single name string, set in the constructor.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class AudioFriendChangeClassesEvent implements ProguardKeep {

    public String name;

    public AudioFriendChangeClassesEvent(String n) {
        name = n;
    }
}
