/*
 * Turns raw lyric file bytes into a timed lyric model. parse picks a charset and decodes the
 * bytes, then parseText splits the text into lines and reads each line's bracket tags: time tags
 * become timed entries and the other tags fill title, artist, album, author and offset. The
 * entries are sorted by time, and splitLines then breaks any entry wider than a given pixel width
 * into several shorter timed entries, measured with an Android Paint. The model comes back null
 * when parsing throws or no timed entry is found.
 */
package com.quavatro.cyvozo.business.room.acco.lrc;

import android.graphics.Paint;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.entity.LRCModel;
import com.quavatro.cyvozo.common.helper.StringUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Vector;

public class LrcParser {
    private static String[] charsets = {"UTF-8", "unicode", "GBK", "ISO8859-1", "BIG5"};

    /**
     * One timed entry before it goes into the model's parallel arrays; time is in microseconds, as
     * getTime returns it, and every time tag on a source line gets its own entry with the same
     * words.
     */
    static class LrcLine {
        public long time = 0L;
        public String words = "";
    }

    /**
     * Public entry point; size is the text size and width the pixel width used to wrap long lines,
     * and the result may be null.
     */
    public static LRCModel parse(byte[] data, String path, float size, float width) {
        return parseBytes(data, path, size, width);
    }

    private static LRCModel parseBytes(byte[] data, String path, float size, float width) {
        String text = null;
        if (data != null) {
            // UTF-8 byte order mark
            if ((2 < data.length) && (data[0] == -17) && (data[1] == -69) && (data[2] == -65)) {
                try {
                    text = new String(data, "UTF-8");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else if ((1 < data.length) && (data[0] == -1) && (data[1] == -2)) {
                // UTF-16 little-endian byte order mark
                try {
                    // Java's "unicode" charset is UTF-16 and reads the byte order from the leading
                    // mark.
                    text = new String(data, "unicode");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                try {
                    // A decoder from newDecoder reports malformed input by throwing, while new
                    // String would silently replace bad bytes, so invalid UTF-8 is caught here and
                    // the bytes are decoded again as GBK.
                    text = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data)).toString();
                } catch (Exception e) {
                    try {
                        text = new String(data, "GBK");
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                }
            }
        }
        if (text == null) {
            // Reached only if a decode above threw; it falls back to the platform default charset.
            text = new String(data);
        }
        return parseText(text, path, size, width);
    }

    private static LRCModel parseText(String text, String path, float size, float width) {
        LRCModel lrc = new LRCModel();
        if (text == null) {
            return lrc;
        }
        lrc.path = path;
        try {
            Vector<String> lines = new Vector<>();
            int start = 0;
            // Splits on '\n' by hand and keeps only trimmed lines longer than one character; the
            // final line is taken up to the end of the text.
            for (int offset = 0; offset < text.length(); offset++) {
                if (offset < text.length() - 1) {
                    if (text.charAt(offset) == '\n') {
                        if (text.substring(start, offset).trim().length() > 1) {
                            lines.addElement(text.substring(start, offset).trim());
                        }
                        start = offset + 1;
                    }
                } else if (text.substring(start, offset).trim().length() > 1) {
                    lines.addElement(text.substring(start, text.length()).trim());
                }
            }
            // Lyrics without any tagged line are treated as static
            for (int i = 0; i < lines.size(); i++) {
                if (lines.elementAt(i).startsWith("[")) {
                    lrc.isStatic = false;
                    break;
                }
            }
            Vector<LrcLine> lrcLines = new Vector<>();
            // The notice entry at time 0 is placed ahead of the static lines, and the stable sort
            // below keeps it first.
            if ((lrc.isStatic) && (!lines.isEmpty())) {
                LrcLine header = new LrcLine();
                header.time = 0L;
                header.words = "本歌词为静态歌词";
                lrcLines.addElement(header);
            }
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.elementAt(i);
                if (lrc.isStatic) {
                    // Every static line gets the tag "00:00:00"; getTime fails to parse "00:00" as
                    // seconds and keeps 0, so all static lines are timed at 0.
                    line = "[00:00:00]" + line;
                }
                String words = getWords(line);
                String[] tags = getTags(line);
                // A line such as "[00:10.00][01:20.00]chorus" gives two entries with the words
                // "chorus"; any tag whose first character is not a digit goes to parseInfoTag
                // instead.
                for (int j = 0; j < tags.length; j++) {
                    LrcLine lrcLine = new LrcLine();
                    lrcLine.time = getTime(tags[j]);
                    if (lrcLine.time >= 0L) {
                        lrcLine.words = words;
                        lrcLines.addElement(lrcLine);
                    } else {
                        parseInfoTag(tags[j], lrc);
                    }
                }
            }
            lrc.lrc_time = new long[lrcLines.size()];
            lrc.lrc_word = new String[lrcLines.size()];
            for (int i = 0; i < lrcLines.size(); i++) {
                lrc.lrc_time[i] = lrcLines.elementAt(i).time;
                lrc.lrc_word[i] = lrcLines.elementAt(i).words;
            }
            // Bubble sort by time, stopping once a pass makes no swap
            for (int i = 0; i < lrc.lrc_time.length; i++) {
                boolean swapped = false;
                for (int j = 0; j < lrc.lrc_time.length - i - 1; j++) {
                    // The swap happens only on a strictly greater time, so entries with equal
                    // times keep their input order.
                    if (lrc.lrc_time[j] > lrc.lrc_time[(j + 1)]) {
                        long time = lrc.lrc_time[j];
                        lrc.lrc_time[j] = lrc.lrc_time[(j + 1)];
                        lrc.lrc_time[(j + 1)] = time;
                        String word = lrc.lrc_word[j];
                        lrc.lrc_word[j] = lrc.lrc_word[(j + 1)];
                        lrc.lrc_word[(j + 1)] = word;
                        swapped = true;
                    }
                }
                if (!swapped) {
                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            lrc = null;
        } finally {
            // A model with no timed entries counts as a failed parse and is returned as null.
            if ((lrc != null) && ((lrc.lrc_time == null) || (lrc.lrc_time.length <= 0))) {
                lrc = null;
            }
        }
        if (lrc != null) {
            // Wrapping runs after sorting because splitLines works out each line's duration from
            // the next entry's time.
            lrc = splitLines(lrc, size, width);
        }
        return lrc;
    }

    /**
     * Returns the text after the last ']' of the trimmed line, so "[00:01.00][00:05.00]la" gives
     * "la"; a line with no ']' or ending in ']' gives "".
     */
    public static String getWords(String line) {
        String trimmed = line.trim();
        String words;
        if (trimmed.endsWith("]")) {
            words = "";
        } else if (trimmed.indexOf("]") < 0) {
            words = "";
        } else {
            words = trimmed.substring(trimmed.lastIndexOf(']') + 1, trimmed.length());
        }
        return words;
    }

    /**
     * Collects the text between each '[' and the following ']', skipping empty brackets;
     * "[00:10.00][01:20.00]chorus" gives {"00:10.00", "01:20.00"}. The buffer is reset only at
     * '[', so text after ']' is dropped unless another ']' follows.
     */
    public static String[] getTags(String line) {
        String[] tags = new String[0];
        if ((line.indexOf('[') >= 0) && (line.indexOf(']') >= 0)) {
            Vector<String> tagList = new Vector<>();
            String tag = "";
            for (int i = 0; i < line.length(); i++) {
                if (line.charAt(i) == '[') {
                    tag = "";
                } else if (line.charAt(i) == ']') {
                    if (tag.length() > 0) {
                        tagList.addElement(tag);
                    }
                } else {
                    tag = tag + line.charAt(i);
                }
            }
            tags = new String[tagList.size()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = tagList.elementAt(i);
            }
        }
        return tags;
    }

    /**
     * Returns the time of a "mm:ss.xx" tag in microseconds, or -1 if the tag is not a time tag.
     */
    public static long getTime(String tag) {
        // Only tags that begin with a digit are time tags; the caller never passes an empty tag,
        // since getTags drops empty brackets.
        if ((tag.charAt(0) <= '9') && (tag.charAt(0) >= '0')) {
            int minutes = 0;
            int seconds = 0;
            int hundredths = 0;
            try {
                minutes = Integer.parseInt(tag.substring(0, tag.indexOf(':')));
                if (tag.indexOf('.') >= 0) {
                    seconds = Integer.parseInt(tag.substring(tag.indexOf(':') + 1, tag.indexOf('.')));
                    String fraction = tag.substring(tag.indexOf('.') + 1, tag.length());
                    hundredths = Integer.parseInt(fraction);
                    // A three-digit fraction is read as milliseconds and reduced to hundredths, so
                    // "01:02.505" and "01:02.50" both give 62,500,000.
                    if (fraction.length() == 3) {
                        hundredths = hundredths / 10;
                    }
                } else {
                    seconds = Integer.parseInt(tag.substring(tag.indexOf(':') + 1, tag.length()));
                    hundredths = 0;
                }
            } catch (Exception e) {
                // On a parse error the fields parsed so far are kept and the rest stay 0, so a
                // malformed time tag still yields a non-negative time.
                ThrowableExtension.printStackTrace(e);
            }
            return minutes * 60 * 1000000L + seconds * 1000000L + hundredths * 10000L;
        }
        return -1L;
    }

    /**
     * Splits the tag at its first ':' into a name and a value, so "ar:name" sets the artist; tags
     * with no colon, or only one character, are ignored.
     */
    public static void parseInfoTag(String tag, LRCModel lrc) {
        if ((tag.indexOf(':') < 0) || (tag.length() == 1)) {
            return;
        }
        String name = tag.substring(0, tag.indexOf(':'));
        String value = tag.substring(tag.indexOf(':') + 1, tag.length());
        if (name.equals("ti")) {
            lrc.title = value;
        } else if (name.equals("ar")) {
            lrc.artist = value;
        } else if (name.equals("al")) {
            lrc.album = value;
        } else if (name.equals("by")) {
            lrc.by = value;
        } else if ((name.equals("offset")) && (!StringUtils.isBlank(value))) {
            try {
                // A value that is not a whole number leaves offset as it was.
                lrc.offset = Long.parseLong(value);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public static int getTextWidth(String text, float textSize) {
        // A new Paint is made on each call, and the measured width is cut down to an int.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return (int) paint.measureText(text);
    }

    /**
     * Splits lines wider than the given width into several timed lines.
     */
    public static LRCModel splitLines(LRCModel lrc, float size, float width) {
        Vector<String> newWords = new Vector<>();
        Vector<Long> newTimes = new Vector<>();
        for (int i = 0; i < lrc.lrc_time.length; i++) {
            int textWidth = getTextWidth(lrc.lrc_word[i], size);
            if (textWidth > width) {
                long duration;
                if (i < lrc.lrc_time.length - 1) {
                    duration = lrc.lrc_time[(i + 1)] - lrc.lrc_time[i];
                } else {
                    // last line is assumed to last five seconds
                    duration = 5000000L;
                }
                String word = lrc.lrc_word[i].trim();
                // Number of pieces is the width ratio rounded down plus one; a 700px line with
                // width 300 gives 3 pieces, each with a third of the duration and of the
                // characters.
                int parts = (int) (getTextWidth(word, size) / width) + 1;
                long partTime = duration / parts;
                int partLength = word.length() / parts;
                // Only two-piece lines look for a separator; lines needing three or more pieces
                // are cut into equal character chunks, with the last one taking the remainder.
                if (parts == 2) {
                    // Prefer splitting at the separator closest to the middle
                    boolean hasSeparator = false;
                    int splitIndex = 0;
                    for (int j = 0; j < word.length(); j++) {
                        if (" ,;，；-_|".indexOf(word.charAt(j)) >= 0) {
                            // Keeps the separator closest to the middle character; since
                            // splitIndex starts at 0, a separator at index 0 is never chosen. The
                            // second piece's time offset is set in proportion to the separator's
                            // position in the text.
                            if (Math.abs(word.length() / parts - splitIndex) > Math.abs(word.length() / parts - j)) {
                                hasSeparator = true;
                                splitIndex = j;
                                partTime = splitIndex * duration / word.length();
                                // A separator whose first piece is still too wide is rejected,
                                // though a later one closer to the middle can set the flag again.
                                if (width < getTextWidth(word.substring(0, splitIndex + 1), size)) {
                                    hasSeparator = false;
                                }
                            }
                        }
                    }
                    if (hasSeparator) {
                        String rest = word.substring(splitIndex + 1, word.length());
                        // If the text after the separator is still too wide, it is halved by
                        // character count into a second and third piece, timed in proportion to
                        // their character positions.
                        if (width < getTextWidth(rest, size)) {
                            long restPartTime = rest.length() / 2 * duration / word.length();
                            newWords.add(word.substring(0, splitIndex));
                            newWords.add(word.substring(splitIndex + 1, splitIndex + 1 + rest.length() / 2));
                            newWords.add(word.substring(splitIndex + 1 + rest.length() / 2, word.length()));
                            newTimes.add(Long.valueOf(lrc.lrc_time[i]));
                            newTimes.add(Long.valueOf(lrc.lrc_time[i] + partTime));
                            newTimes.add(Long.valueOf(lrc.lrc_time[i] + partTime + restPartTime));
                        } else {
                            newWords.add(word.substring(0, splitIndex));
                            newWords.add(word.substring(splitIndex + 1, word.length()));
                            newTimes.add(Long.valueOf(lrc.lrc_time[i]));
                            newTimes.add(Long.valueOf(lrc.lrc_time[i] + partTime));
                        }
                    } else {
                        // With no usable separator the line is halved by character count, and the
                        // second half starts at half the duration.
                        newWords.add(word.substring(0, word.length() / 2));
                        newWords.add(word.substring(word.length() / 2, word.length()));
                        newTimes.add(Long.valueOf(lrc.lrc_time[i]));
                        newTimes.add(Long.valueOf(lrc.lrc_time[i] + partTime));
                    }
                } else {
                    // Each piece starts j * partTime after the original time, so every piece falls
                    // before the next original entry and the time order holds.
                    for (int j = 0; j < parts; j++) {
                        if (j == parts - 1) {
                            newWords.add(word.substring(j * partLength, word.length()));
                        } else {
                            newWords.add(word.substring(j * partLength, j * partLength + partLength));
                        }
                        newTimes.add(Long.valueOf(lrc.lrc_time[i] + j * partTime));
                    }
                }
            } else {
                newWords.add(lrc.lrc_word[i]);
                newTimes.add(Long.valueOf(lrc.lrc_time[i]));
            }
        }
        // The model's arrays are replaced with the wrapped entries, and the same model instance is
        // returned.
        lrc.lrc_time = new long[newTimes.size()];
        lrc.lrc_word = new String[newWords.size()];
        for (int i = 0; i < newWords.size(); i++) {
            lrc.lrc_time[i] = newTimes.elementAt(i).longValue();
            lrc.lrc_word[i] = newWords.elementAt(i);
        }
        return lrc;
    }
}
