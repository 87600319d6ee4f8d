/*
 * A serializable record of a singer that holds only a name, which toString prints.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

public class TrackSingerModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;


    @Override
    public String toString() {
        return "TrackSingerModel [name=" + name + "]";
    }


}
