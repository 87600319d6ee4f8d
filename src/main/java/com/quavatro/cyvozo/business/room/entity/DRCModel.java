/*
 * Holds timed lyrics as an array of lines, each made of words with per-word durations, and answers
 * playback queries against them. getLine maps a playback time, shifted by offset, to a line index
 * and remembers the last hit so that forward playback resumes its scan there. getOffset then turns
 * the same time into a 0–1000 progress value across that line's measured width. Word widths come
 * from an Android Paint measurement and are cached per font size inside each word. getDRCString
 * writes the model back to bracketed text, and XOR runs raw bytes through XorCodec with the class
 * key.
 */
package com.quavatro.cyvozo.business.room.entity;

import android.graphics.Paint;

import com.quavatro.cyvozo.business.room.util.XorCodec;

/**
 * 紧凑型歌词模型(扩展lrc)
 */
public class DRCModel extends LRCModel {

    public String title = "";
    public String artist = "";
    public String album = "";
    public String by = "";
    /**
     * Added to every incoming time in getLine and getOffset before lookup, so a positive value
     * moves each line's match earlier relative to the clock.
     */
    public long offset = 0;
    public String path = "";

    /**
     * Cache of per-line text filled lazily by getAllStringLine; once it is non-empty it is
     * returned as is, even if drc_lines changes later.
     */
    public String[] allstring = new String[]{};
    public DRCLine[] drc_lines = new DRCLine[]{};

    /**
     * Key passed to XorCodec by XOR.
     */
    private static String ABC = "";

    /**
     * Both fields start at 0 and change only when getLine finds a match, letting the next forward
     * query scan from that line instead of from the start.
     */
    private long lastTime; //上一次匹配到歌词行的时间
    private int lastLine; //上一次匹配到的歌词行

    @Override
    public String[] getAllStringLine() {
        if (allstring != null && allstring.length != 0) {
            return allstring;
        }
        if (drc_lines == null || drc_lines.length == 0) {
            return new String[0];
        }

        // Each entry uses DRCLine.toString, which concatenates the line's words and caches the
        // result in line_str.
        allstring = new String[drc_lines.length];
        for (int i = 0; i < allstring.length; i++) {
            allstring[i] = drc_lines[i].toString();
        }

        return allstring;
    }

    @Override
    public int getLine(long time) {// 返回结果 : -2 表示没有歌词行,-1表示未匹配到,其余为歌词行号
        if (drc_lines == null || drc_lines.length == 0) {
            return -2;
        }

        // The offset shift and the clamp at zero both happen before any bounds test, so a negative
        // shifted time is treated as the very start.
        time = time + offset;
        if (time < 0) {
            time = 0;
        }

        // Past the last line's end the last index is returned, and before the first line's start
        // index 0 is returned; a time exactly equal to the last end_time passes neither test and
        // goes on to the scan below.
        if (time > drc_lines[drc_lines.length - 1].end_time ) {
            return drc_lines.length - 1;
        } else if (time < drc_lines[0].start_time) {
            return 0;
        } else {
            // Scan onward from the last match when time has not gone backwards and the last match
            // is not the final line; after a backward seek, or once the final line was matched,
            // rescan from index 0.
            if (lastTime <= time && lastLine < drc_lines.length - 1) {
                for (int i = lastLine; i < drc_lines.length; i++) {
                    if (drc_lines[i].onTime(time)) {
                        lastTime = time;
                        lastLine = i;
                        return i;
                    }
                    if (i + 1 < drc_lines.length) {
                        if (drc_lines[i].end_time <= time && time < drc_lines[i + 1].start_time) {
                            lastTime = time;
                            lastLine = i;
                            return i;
                        }
                    }
                }
            } else {
                for (int i = 0; i < drc_lines.length; i++) {
                    if (drc_lines[i].onTime(time)) {
                        lastTime = time;
                        lastLine = i;
                        return i;
                    }
                    if (i + 1 < drc_lines.length) {
                        if (drc_lines[i].end_time <= time && time < drc_lines[i + 1].start_time) {
                            lastTime = time;
                            lastLine = i;
                            return i;
                        }
                    }
                }
            }
        }

        // Reached when no line covers the time and it falls in no gap, for example a time exactly
        // equal to the final line's end_time.
        return -1;
    }

    /**
     * Returns how far the highlight has moved through the given line, in thousandths of the line's
     * pixel width at fontsize: 0 before the line starts and 1000 at or after its end. Any
     * exception, including one from a null word in the array, is printed and yields 0.
     */
    public int getOffset(long time, int line, float fontsize) {
        try {
            if (drc_lines == null) {
                return 0;
            }

            time = time + offset;

            if (time < 0) {
                time = 0;
            }

            // Out-of-range indexes, including the -1 and -2 codes from getLine, give 0.
            if (line < 0 || drc_lines.length - 1 < line) {
                return 0;
            }

            DRCLine drcline = drc_lines[line];

            if (time <= drcline.start_time || drcline.words == null) {
                return 0;
            }
            if (time >= drcline.end_time) {
                return 1000;
            }

            // A line whose words measure zero pixels wide has no progress to show, so 0 is
            // returned before the division below.
            final int lineWidth = drcline.getWidth(fontsize);
            if (lineWidth == 0) {
                return 0;
            }

            long leftwidth = 0;
            long lefttime = drcline.start_time;
            // Each word's time is its duration, so word start times accumulate from start_time.
            // Example: start 1000, words A and B each 500 ms and 20 px (line width 40); at time
            // 1600, A ends at 1500 and counts in full, B is 100/500 = 0.2 done, giving 20 + 4 = 24
            // px and 1000 * 24 / 40 = 600.
            for (int i = 0; i < drcline.words.length; ++i) {
                DRCword word = drcline.words[i];
                final long t = lefttime + word.time;
                final int thisWordWidth = word.getWidth(fontsize);
                if (time >= t) {
                    lefttime = t;
                    leftwidth += thisWordWidth;
                    continue;
                } else {
                    // Only reached when time < t; since lefttime <= time at this point, word.time
                    // must be positive and the proportion lies in [0, 1).
                    float proportionOfTime = (1.0F * (time - lefttime)) / (word.time);
                    int returnWidth = (int) (leftwidth + thisWordWidth * proportionOfTime);

                    // Scaled to thousandths of the whole line width and capped at 1000.
                    int tempOffset = (int) (1000.0F * returnWidth / lineWidth);
                    if (tempOffset > 1000) {
                        tempOffset = 1000;
                    }
                    return tempOffset;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when every word has elapsed but time is still before end_time, i.e. when
        // the word durations sum to less than the line's span.
        return 0;

    }

    /**
     * Creates a new Paint on each call and truncates measureText to an int; DRCword.getWidth
     * caches the result so the same word is not remeasured at the same size.
     */
    public static int getStringWidth(String str, float fontsize) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(fontsize);
        int w = (int) (paint.measureText(str));
        return w;
    }

    /**
     * Builds CRLF-separated text: header entries for a non-blank title, artist and album and for a
     * non-zero offset, then one entry per non-empty DRCLine as [start-end], an optional [role:...]
     * and <duration>word pairs. Null lines, null words and lines with both times zero are skipped,
     * and an exception inside one line or word is printed while the rest continues.
     */
    public String getDRCString() {
        StringBuffer sb = new StringBuffer();

        if (title != null && title.trim().length() > 0) {
            sb.append("" + "").append(title.trim()).append("]" + "\r\n");
        }
        if (artist != null && artist.trim().length() > 0) {
            sb.append("" + "").append(artist.trim()).append("]" + "\r\n");
        }

        if (album != null && album.trim().length() > 0) {
            sb.append("" + "").append(album.trim()).append("]" + "\r\n");
        }

        if (offset != 0) {
            sb.append("[" + "offset:").append(offset).append("]" + "\r\n");
        }

        if (drc_lines == null || drc_lines.length == 0) {
            return sb.toString();
        }

        for (DRCLine line : drc_lines) {
            if (line == null) {
                continue;
            }
            try {
                if (!line.isEmpty()) {
                    sb.append("[" + "").append(line.start_time).append("-").append(line.end_time).append("]");
                    if (line.role != null && line.role.length() > 0) {
                        sb.append("[" + "role:").append(line.role).append("]");
                    }

                    for (DRCword word : line.words) {
                        try {
                            if (word != null) {
                                sb.append("<").append(word.time).append(">").append(word.word);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    sb.append("\r\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public static class DRCLine {
        public long start_time = 0;
        public long end_time = 0;
        public String line_str = null;
        public String role = "";
        public DRCword[] words = new DRCword[]{};

        @Override
        public String toString() {
            // line_str also acts as a cache: once it is set, later changes to words are not
            // reflected here.
            if (line_str != null) {
                return line_str;
            }

            String ret = "";
            if (words != null) {
                if (words.length > 0) {
                    for (int i = 0; i < words.length; i++) {
                        DRCword w = words[i];
                        if (w == null || w.word == null) {
                            continue;
                        }
                        // Null words and words with null text are skipped, so they add nothing to
                        // the line text.
                        ret = ret.concat(w.word);
                    }
                } else {
                    ret = "";
                }
            } else {
                ret = "";
            }
            line_str = ret;
            return ret;
        }

        public boolean isEmpty() {
            // A line counts as empty only when both times are zero; getDRCString uses this to skip
            // such lines.
            return start_time == 0 && end_time == 0;
        }

        public boolean onTime(long time) {
            // The end is exclusive and zero-length lines never match: a line spanning 1000–2000
            // matches 1000 and 1999 but not 2000.
            return (start_time != end_time && start_time <= time && time < end_time);
        }

        public int getWidth(float fontsize) {
            if (words == null || words.length == 0) {
                return 0;
            }

            // Sums only the non-null words, each measured through that word's own per-size cache.
            int width = 0;
            for (int i = 0; i < words.length; ++i) {
                if (words[i] != null) {
                    width += words[i].getWidth(fontsize);
                }
            }
            return width;
        }
    }

    public static class DRCword {
        public String word = "";
        public long time = 0;
        /**
         * fontsize and width start at -1 as an unset marker, so the first call with a real font
         * size measures the word.
         */
        float fontsize = -1;
        int width = -1;

        public int getWidth(float fontsize) {
            // Exact float comparison; only one size is cached at a time, so switching sizes back
            // and forth remeasures on every switch.
            if (this.fontsize == fontsize) {
                return width;
            }
            this.fontsize = fontsize;
            this.width = getStringWidth(word, fontsize);
            return this.width;
        }
    }

    @Override
    public long getFristTime() {
        // -1 marks an empty lyric for both getFristTime and getLastTime.
        if (drc_lines == null || drc_lines.length == 0) {
            return -1;
        }
        return drc_lines[0].start_time;
    }

    @Override
    public long getLastTime() {
        if (drc_lines == null || drc_lines.length == 0) {
            return -1;
        }
        return drc_lines[drc_lines.length - 1].end_time;
    }

    /**
     * 解密
     */
    public static byte[] XOR(byte[] bytes) {
        // Null or empty input returns null without calling XorCodec; otherwise each byte is XORed
        // with the repeating key ABC.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return XorCodec.xorBytes(bytes, ABC);
    }
}
