/*
 * Groups clip-edit flags, each a string defaulting to "0", with the per-part track list, which
 * starts null.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.param;

import java.io.Serializable;
import java.util.List;

public class TrackUploadParam implements Serializable {

    public String is_cover = "0";
    public String is_volume = "0";
    public String is_tape = "0";
    public String is_cut = "0";
    public List<TrackUploadVideoPartsParam> trackInfos = null;
}
