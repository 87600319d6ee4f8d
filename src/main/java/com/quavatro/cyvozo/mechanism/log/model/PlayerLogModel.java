/*
 * Holds one player log entry in plain fields that Gson fills by reflection. The class has getters
 * and no setters, so once parsed the values cannot be changed through its methods. Keys missing
 * from the JSON keep Java defaults: null for the text fields, 0 for the numbers and false for
 * optimize.
 */
package com.quavatro.cyvozo.mechanism.log.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One entry of the player's "PlayerLog" report, read from its JSON by Gson.
 */
public class PlayerLogModel implements ProguardKeep {
    /**
     * Under Gson's default field naming, these names are the JSON keys. Renaming one, such as
     * stream_type or buf_d, stops that field from being filled.
     */
    private String id;
    private String streamid;
    private String stream_type;
    private String server;
    private String server_ip;
    private String domain;
    private String encoder;
    private String resolution;
    private String custom;
    private String exposure_point;
    /**
     * bitrate is an int, while fps, capturefps and delaytime are Strings, so those three come back
     * as text rather than numbers.
     */
    private int bitrate;
    private String fps;
    private String capturefps;
    private String delaytime;
    private int exposure_value;
    private int width;
    private int height;
    private int conn;
    private int connect;
    private int status;
    private long buf_d;
    private int buf_t;
    private long start;
    private long finish;
    private long pz_buff;
    private long pz_diff;
    private long player_buff;
    private boolean optimize;

    /**
     * Each getter returns its stored field as is; nothing is converted or derived.
     */
    public String getId() {
        return id;
    }

    public String getStreamid() {
        return streamid;
    }

    public String getStream_type() {
        return stream_type;
    }

    public String getServer() {
        return server;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public String getDomain() {
        return domain;
    }

    public String getEncoder() {
        return encoder;
    }

    public String getResolution() {
        return resolution;
    }

    public String getCustom() {
        return custom;
    }

    public String getExposure_point() {
        return exposure_point;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getFps() {
        return fps;
    }

    public String getCapturefps() {
        return capturefps;
    }

    public String getDelaytime() {
        return delaytime;
    }

    public int getExposure_value() {
        return exposure_value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getConn() {
        return conn;
    }

    public int getConnect() {
        return connect;
    }

    public int getStatus() {
        return status;
    }

    public long getBuf_d() {
        return buf_d;
    }

    public int getBuf_t() {
        return buf_t;
    }

    /**
     * start and finish are returned separately, and no duration between them is computed here.
     */
    public long getStart() {
        return start;
    }

    public long getFinish() {
        return finish;
    }

    public long getPz_buff() {
        return pz_buff;
    }

    public long getPz_diff() {
        return pz_diff;
    }

    public long getPlayer_buff() {
        return player_buff;
    }

    public boolean isOptimize() {
        return optimize;
    }
}
