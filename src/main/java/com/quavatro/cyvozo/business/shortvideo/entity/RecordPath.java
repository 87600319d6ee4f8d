/*
 * Pairs a recorded file path with its speed factor; the field default of 1.0 is overwritten by the
 * constructor.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;

public class RecordPath implements Serializable{
    
    public String path;
    
    public float speed = 1.0f;

   
    public RecordPath(String path, float speed) { 
        this.path = path;
        this.speed = speed;
    }
}
