/*
 * Holds one recorded part's camera, flash, adjust, beauty, filter and speed settings as strings,
 * all empty by default.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.param;

import java.io.Serializable;

public class TrackUploadVideoPartsParam implements Serializable {

    public String camera = "";
    public String is_flash = "";
    public String is_adjust = "";
    public String beauty = "";
    public String filter = "";
    public String speed = "";
}
