/*
 * Event holder pairing a class id with its name; the constructor takes the id first.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class AudioFriendClassesEvent implements ProguardKeep {

    public String name;
    public String class_id;

    public AudioFriendClassesEvent(String id, String n) {
        class_id = id;
        name = n;
    }
}
