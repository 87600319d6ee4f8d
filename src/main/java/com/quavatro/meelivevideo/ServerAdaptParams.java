/*
 * Holds the server's adaptation answer as private fields read through getters only; the class has
 * no constructor or setter, so whatever fills the fields decides the values, and unfilled ones
 * read 0 or null.
 */
package com.quavatro.meelivevideo;

/**
 * The server's adaptation answer for this device (AdaptFeature.SetAdaptParams): dm_error 0 and
 * the camera and codec choices in info.
 */
public class ServerAdaptParams {
    private int dm_error;
    private CpuInfo info;

    public int getDm_error() {
        return dm_error;
    }

    public CpuInfo getInfo() {
        return info;
    }

    /**
     * The nested info object, with five int choices; no range or unit is checked here.
     */
    public static class CpuInfo {
        private int preview_size;
        private int color_format;
        private int beauty_flag;
        private int hw_encoder_flag;
        private int hw_decoder_flag;

        public int getPreview_size() {
            return preview_size;
        }

        public int getColor_format() {
            return color_format;
        }

        public int getBeauty_flag() {
            return beauty_flag;
        }

        public int getHw_encoder_flag() {
            return hw_encoder_flag;
        }

        public int getHw_decoder_flag() {
            return hw_decoder_flag;
        }
    }
}
