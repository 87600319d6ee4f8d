package com.quavatro.cyvozo.business.room.entity;

/**
 * A parsed lrc lyric: its tags and its lines, each with the time it starts at, in ascending time
 * order. Lyrics with no tagged line are static.
 */
public class LRCModel {

    /**
     * The track the lyric belongs to.
     */
    public int key;
    public String path = "";
    public boolean isStatic = true;

    public String title = "";
    public String artist = "";
    public String album = "";
    public String by = "";
    /**
     * Added to the play time before a line is looked up, in the unit of lrc_time.
     */
    public long offset = 0;

    public long[] lrc_time = new long[]{};
    public String[] lrc_word = new String[]{};

    public String[] getAllStringLine() {
        return lrc_word == null ? new String[0] : lrc_word;
    }

    /**
     * @return -2 when there is no line, -1 before the first line, else the line that plays at time
     */
    public int getLine(long time) {
        if (lrc_time == null || lrc_time.length == 0) {
            return -2;
        }
        time = time + offset;
        if (time < lrc_time[0]) {
            return -1;
        }
        int line = 0;
        for (int i = 0; i < lrc_time.length; i++) {
            if (lrc_time[i] <= time) {
                line = i;
            } else {
                break;
            }
        }
        return line;
    }

    /**
     * @return the start of the first line, or -1 without lines
     */
    public long getFristTime() {
        if (lrc_time == null || lrc_time.length == 0) {
            return -1;
        }
        return lrc_time[0];
    }

    /**
     * @return the start of the last line, or -1 without lines
     */
    public long getLastTime() {
        if (lrc_time == null || lrc_time.length == 0) {
            return -1;
        }
        return lrc_time[lrc_time.length - 1];
    }
}
