/*
 * serverIssuedWaterPath is fixed at class load from the music dir; defaultTab is mutable static
 * state starting at "discovery".
 */
package com.quavatro.cyvozo.business.shortvideo.constant;

import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;

public class ShortVideoConstants {
    public static final String serverIssuedWaterPath = VideoPaths.getMusicDir() + "server_issued_water";
    public static String defaultTab = "discovery";
}
