/*
 * Parses DRC-style karaoke lyric text into a DRCModel. parseBytes runs the bytes through
 * DRCModel.XOR and passes the string to parseText, which splits it into trimmed lines. Each line
 * carrying [start-end] time tags becomes one DRCLine per tag, with its role and its <ms>word
 * segments, and any other line is scanned for metadata tags. The lines are then sorted by start
 * time and passed to fitToWidth, which replaces every line wider than maxWidth with narrower
 * sublines built by splitLine. The methods share no state, and exceptions are caught and printed,
 * so callers get null or partial results instead of exceptions.
 */
package com.quavatro.cyvozo.business.room.acco.lrc;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.entity.DRCModel;
import com.quavatro.cyvozo.business.room.entity.DRCModel.DRCLine;
import com.quavatro.cyvozo.business.room.entity.DRCModel.DRCword;
import com.quavatro.cyvozo.common.helper.StringUtils;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParser {

    /**
     * Position and duration of one <ms> tag found by parseWords; startIndex and endIndex are the
     * matcher bounds, so a word's text lies between one tag's endIndex and the next tag's
     * startIndex.
     */
    static class TimeWord {
        int startIndex = 0;
        int endIndex = 0;
        long time = 0;
    }

    /**
     * Example of the accepted format: metadata tags, then lyric lines with one or more [start-end]
     * millisecond ranges, an optional [role:...] tag, and a <duration> prefix before each word.
     */
    public static String sampleLyric = "[ti:再见 Good Bye]\n"
            + "[ar:张震岳]\n"
            + "[al:再见 Good Bye]\n"
            + "[by:lyricmaker]\n"
            + "[offset:0]\n"
            + "\n"
            + "[100-8000]<7900>这TM就是一个测试用的DRC文件而已，如果你看到这个。。。当没看见\n"
            + "[8505-12315][78316-82126][role:张震岳]<953>我怕<714>我<239>没<953>有机<951>会\n"
            + "[12555-15889][82248-85582]<953>跟你<715>说<238>一<1428>声再见\n"
            + "[16367-22678]<953>因为<953>也<1429>许就再<477>也见<953>不到<1546>你\n"
            + "[23992-27802][93804-97614]<953>明天<953>我<953>要离<951>开\n"
            + "[28042-31376][97735-101069]<477>熟<476>悉的<953>地<1428>方的你\n"
            + "[31855-33759][101666-103570]<953>要分<951>离\n"
            + "[34237-38167][role:男]<953>我眼<477>泪就<953>掉下<1547>去\n"
            + "[39717-43051][109291-112625][140265-143599]<953>我会<953>牢牢记住<1428>你的脸\n"
            + "[43530-47102][113222-116794][144197-147769]<953>我会<953>珍惜你给<953>的思<713>恋\n"
            + "[47342-50198][117035-119891][148009-150865]<953>这些<953>日子在我<950>心中\n"
            + "[50201-53773]<953>永远都不<953>会抹<1666>去\n"
            + "[54966-58776]<953>我不<953>能<953>答应<951>你\n"
            + "[59017-62351][128710-132044][159565-162899]<953>我是<715>否<238>会<1428>再回来\n"
            + "[62829-64733][132522-134426][163496-165400][171240-173144]<953>不回<951>头\n"
            + "[65212-69499][134904-139191][165879-170166][173623-177910]<953>不回<476>头的<953>走下<1905>去\n"
            + "[86060-92608]<953>因为<953>也<1428>许就再<476>也见<953>不到<1785>你\n"
            + "[104049-108336]<953>我眼<477>泪就<476>掉<477>下<1904>去\n"
            + "[119894-123704][150868-154678]<953>永远都不<953>会抹<1904>去\n"
            + "[124778-128350][155753-159325]<953>我不<953>能<953>答应<713>你";

    /**
     * 从二进制数组解析为DRCModel
     *
     * @param bytes   二进制数据,加密的
     */
    public static DRCModel parseBytes(byte[] bytes, String default_text_path, float fontSize, float maxWidth) {
        // Null bytes, or text that is blank after decoding, yield null.
        DRCModel ret = null;
        if (bytes != null) {
            bytes = DRCModel.XOR(bytes);
            // Decodes with the platform default charset, so non-ASCII lyrics survive only if the
            // decoded bytes use that encoding.
            String src = new String(bytes);
            if (!StringUtils.isBlank(src)) {
                ret = parseText(src, default_text_path, fontSize, maxWidth);
            }
        }
        return ret;
    }

    /**
     * 从文本解析为DRCModel
     *
     * @param src 文本未加密
     * @param default_text_path path
     * @param maxWidth  drc最大宽度
     */
    public static DRCModel parseText(String src, String default_text_path, float fontSize, float maxWidth) {
        System.currentTimeMillis();
        DRCModel ret = new DRCModel();

        // Blank input returns an empty, non-null model and skips fitting; every later path that
        // ends with no lyric lines returns null instead.
        if (src == null || src.trim().length() == 0) {
            return ret;
        }

        try {
            ret.path = default_text_path;

            //1.1 分成行
            Vector<String> strlines = new Vector<String>();
            // Splits on '\n' by hand: pos marks where the current line starts, and a piece is kept
            // only if its trimmed length exceeds one character. For example, "ab\n\ncd\n" yields
            // "ab" and "cd", the empty middle line being dropped.
            int pos = 0;
            int i = 0;
            while (i < src.length()) {
                if (i < src.length() - 1) {
                    if (src.charAt(i) == '\n') {
                        if (src.substring(pos, i).trim().length() > 1) {
                            strlines.addElement(src.substring(pos, i).trim());
                        }
                        pos = i + 1;
                    }
                } else {
                    if (src.substring(pos, i).trim().length() > 1) {
                        strlines.addElement(src.substring(pos, src.length()).trim());
                    }
                    break;
                }
                i++;
            }

            //1.2 解析歌词行，不是歌词行的解析标签
            Vector<DRCLine> drclines = new Vector<DRCLine>();
            // Each line is tried as a lyric line first; only when parseLine returns no lines is it
            // scanned for metadata, so tags on a timed line are never applied.
            for (int r = 0; r < strlines.size(); r++) {
                String strline = strlines.elementAt(r);

                //跳过空行
                if (strline == null || strline.trim().length() == 0) {
                    continue;
                }

                DRCLine[] dls = parseLine(strline);
                if (dls != null && dls.length > 0) {

                    //去掉空行,空词
                    for (DRCLine dl : dls) {
                        // Lines that DRCLine.isEmpty reports as empty are not kept.
                        if (!dl.isEmpty()) {
                            drclines.add(dl);
                        }
                    }
                } else {
                    applyTags(strline, ret);
                }
            }
            ret.drc_lines = drclines.toArray(new DRCLine[drclines.size()]);

            //按照时间排序drclines
            for (int s = 0; s < ret.drc_lines.length; s++) {
                // Bubble sort on start_time that swaps only on strictly greater values, so lines
                // with equal start times keep their order; a source line with three time ranges
                // ends up at three places in the timeline.
                for (int e = 0; e < ret.drc_lines.length - 1; e++) {
                    if (ret.drc_lines[e].start_time > ret.drc_lines[e + 1].start_time) {
                        DRCLine old = ret.drc_lines[e];
                        ret.drc_lines[e] = ret.drc_lines[e + 1];
                        ret.drc_lines[e + 1] = old;
                    }
                }
            }

        } catch (Exception e1) {
            // Any exception here discards the whole result, and null is returned.
            ThrowableExtension.printStackTrace(e1);
            ret = null;
        }

        // A model with tags but no lyric lines also becomes null.
        if (ret != null && ret.drc_lines != null && ret.drc_lines.length != 0) {
            System.currentTimeMillis();
            ret = fitToWidth(ret, fontSize, maxWidth);
            System.currentTimeMillis();
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * 解析行上的标签
     *
     * 例如: [ti:再见 Good Bye]
     */
    private static void applyTags(String ln, DRCModel drcModel) {
        if (ln == null) {
            return;
        }

        // The shortest recognised tag, such as [ti:x], has six characters, so shorter lines return
        // before the regex runs.
        if (ln.length() < 5) {
            return;
        }

        if (ln.indexOf('[') < 0 || ln.indexOf(':') < 0 || ln.indexOf(']') < 0) {
            return;
        }

        try {
            // 正则匹配所有的标签，如[ti:xxx]
            Pattern p = Pattern.compile("\\[(ti|ar|al|by|offset|path):[^\\]\\[]+\\]");
            Matcher m = p.matcher(ln);
            while (m.find()) {
                try {
                    String c_tag = m.group();
                    //去掉首尾的[]，按':'分成key和value
                    int pos_split = c_tag.indexOf(':');
                    String key = c_tag.substring(1, pos_split);
                    String value = c_tag.substring(pos_split + 1, c_tag.length() - 1);

                    if ("ti".equals(key)) {
                        drcModel.title = value.trim();
                    } else if ("ar".equals(key)) {
                        drcModel.artist = value.trim();
                    } else if ("al".equals(key)) {
                        drcModel.album = value.trim();
                    } else if ("by".equals(key)) {
                        drcModel.by = value.trim();
                    } else if ("offset".equals(key)) {
                        // A non-numeric offset throws NumberFormatException, which the inner catch
                        // absorbs, so the other tags on the line still apply.
                        drcModel.offset = Long.valueOf(value.trim());
                    } else if ("path".equals(key)) {
                        drcModel.path = value.trim();
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private static DRCLine[] parseLine(String strline) {
        DRCLine[] ret = new DRCLine[0];

        //判断非空行，timetag
        if (strline == null || strline.length() == 0) {
            return ret;
        }
        if (strline.indexOf("[") == -1) {
            return ret;
        }

        // For "[8505-12315][78316-82126]<953>..." this returns two ranges, so the line is emitted
        // twice with identical words.
        Vector<long[]> timetags = parseTimeTags(strline);
        int timecount = timetags.size();
        String role = parseRole(strline);

        //不是DRC行，跳过
        if (timecount == 0) {
            return ret;
        }

        //取出words
        Vector<DRCword> words = parseWords(strline);
        DRCword[] wordsarray = words.toArray(new DRCword[words.size()]);

        //创建数据
        if (timecount > 0) {
            ret = new DRCLine[timecount];
        }
        for (int i = 0; i < timecount; i++) {
            long[] times = timetags.elementAt(i);
            DRCLine line = new DRCLine();
            line.start_time = times[0];
            line.end_time = times[1];
            line.role = role;
            // Every line made from one source line shares the same words array, so changing a word
            // on one changes it on all of them.
            line.words = wordsarray;
            ret[i] = line;
        }
        return ret;
    }

    /**
     * 解析行上所有的时间tag
     */
    private static Vector<long[]> parseTimeTags(String strline) {
        Vector<long[]> t_list = new Vector<long[]>();
        try {
            // 正则匹配所有的时间tag，如[100-8000]
            Pattern p = Pattern.compile("\\[\\d+-\\d+\\]");

            Matcher m = p.matcher(strline);
            while (m.find()) {
                String c_time = m.group();
                //去掉首尾的[]
                try {
                    int pos_split = c_time.indexOf('-');
                    String t1_str = c_time.substring(1, pos_split);
                    String t2_str = c_time.substring(pos_split + 1, c_time.length() - 1);
                    long[] t = { Long.valueOf(t1_str), Long.valueOf(t2_str) };
                    t_list.add(t);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return t_list;
    }

    /**
     * 解析行上唱角色
     */
    private static String parseRole(String strline) {
        String ret = "";
        Vector<String> r_list = new Vector<String>();
        try {
            // 正则匹配所有的角色tag，如[role:xxx]
            Pattern p = Pattern.compile("\\[role:[^\\]\\[]+\\]");

            Matcher m = p.matcher(strline);
            while (m.find()) {
                try {
                    String role_str = m.group();
                    //去掉首尾的[]
                    int pos_split = role_str.indexOf(':');
                    // Takes the text after the first ':', so a role value may contain colons.
                    String r_str = role_str.substring(pos_split + 1, role_str.length() - 1);
                    r_list.add(r_str);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The first role tag on the line wins; a line without one gets an empty role, not null.
        if (r_list != null && r_list.size() > 0 && r_list.get(0) != null) {
            ret = r_list.get(0);
        }

        return ret;
    }

    /**
     * 解析DRC对应的词
     */
    private static Vector<DRCword> parseWords(String strline) {
        Vector<DRCword> w_list = new Vector<DRCword>();
        try {
            // 正则匹配所有的词时间tag，如<953>
            Pattern p = Pattern.compile("\\<\\d+\\>");

            Matcher m = p.matcher(strline);
            Vector<TimeWord> timeWords = new Vector<LyricParser.TimeWord>();
            while (m.find()) {
                TimeWord timeword = new TimeWord();
                String time = m.group();

                //去掉首尾的<>
                String s = time.substring(1, time.length() - 1);

                try {
                    timeword.time = Long.valueOf(s);
                    timeword.startIndex = m.start();
                    timeword.endIndex = m.end();
                    timeWords.add(timeword);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            //计算每个词
            for (int i = 0; i < timeWords.size(); i++) {
                TimeWord tw = timeWords.elementAt(i);
                //取词
                String word = null;
                if (i == timeWords.size() - 1) {
                    word = strline.substring(tw.endIndex);
                } else {
                    word = strline.substring(tw.endIndex, timeWords.elementAt(i + 1).startIndex);
                }
                DRCword drcword = new DRCword();
                drcword.time = tw.time;
                drcword.word = word;
                w_list.add(drcword);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return w_list;
    }

    /**
     * >maxWidth切分歌词使不超过指定宽度(maxWidth)
     *
     * @param srcDrc    需要切分的数据
     * @param fontSize  字体大小
     * @param maxWidth  最大宽度
     * @return DRCModel
     */
    public static DRCModel fitToWidth(DRCModel srcDrc, float fontSize, float maxWidth) {
        DRCModel ret = srcDrc;

        if (srcDrc == null || srcDrc.drc_lines == null) {
            return null;
        }

        try {
            // 遍历每一行
            ArrayList<DRCLine> newLineList = new ArrayList<DRCLine>();
            for (DRCLine line : srcDrc.drc_lines) {
                // Lines no wider than maxWidth are kept as they are; wider ones are replaced in
                // place by splitLine's pieces, keeping the time order.
                int lineW = line.getWidth(fontSize);

                // 1. 在单词之间切
                if (lineW > maxWidth) {
                    ArrayList<DRCLine> subline = splitLine(line, fontSize, maxWidth);
                    newLineList.addAll(subline);
                }
                else {
                    newLineList.add(line);
                }
            }

            //set
            ret.allstring = null;
            // drc_lines is replaced before getAllStringLine runs, so that call sees the split
            // lines.
            ret.drc_lines = null;
            ret.drc_lines = newLineList.toArray(new DRCLine[newLineList.size()]);
            ret.getAllStringLine();

        } catch (Exception e) {
            // An exception inside the loop leaves the model's lines unsplit, and the model is
            // still returned.
            ThrowableExtension.printStackTrace(e);
        }

        return ret;
    }

    private static ArrayList<DRCLine> splitLine(DRCLine srcLine, float fontSize, float maxWidth) {
        ArrayList<DRCLine> lines = new ArrayList<DRCLine>();

        // A single wide word is cut by characters into ceil(width / maxWidth) roughly equal
        // pieces. For example, width 250 with maxWidth 100 gives multiple 3 and target 83, and
        // characters are added until the piece reaches 83 or the text ends.
        if (srcLine.words.length == 1) {
            //歌词只有一个词,长度超出限制了
            String lineText = srcLine.words[0].word;
            int strW = srcLine.words[0].getWidth(fontSize);
            float multiple = (float) strW / maxWidth;
            multiple = (float) Math.ceil(multiple);

            int subw = (int) (strW / multiple);

            int start = 0;
            for (int ci = 1; ci <= lineText.length(); ci++) {
                String substr = lineText.substring(start, ci);
                int w = DRCModel.getStringWidth(substr, fontSize);

                //按字数比例平分时间
                if (w >= subw || ci == lineText.length()) {
                    DRCword subword = new DRCword();
                    subword.word = substr;
                    // Duration is shared out by character count with integer division; a 900 ms
                    // word of 6 characters gives a 2-character piece 300 ms, starting start * 900
                    // / 6 ms after the line start.
                    subword.time = srcLine.words[0].time * (ci - start) / lineText.length();

                    DRCLine subline = new DRCLine();
                    subline.role = srcLine.role;
                    subline.words = new DRCword[] { subword };
                    subline.start_time =
                            srcLine.start_time + srcLine.words[0].time * start / lineText.length();
                    subline.end_time = subline.start_time + subword.time;

                    lines.add(subline);

                    start = ci;
                }
            }

        } else {

            //累计歌词各个单词的宽度
            int strW = srcLine.getWidth(fontSize);
            // The same target width subw is used here, but pieces break only between words, so a
            // piece includes the word that crosses subw and may be wider than subw.
            float multiple = (float) strW / maxWidth;
            multiple = (float) Math.ceil(multiple);

            int subw = (int) (srcLine.getWidth(fontSize) / multiple);

            int tmpW = 0;
            // lastP is the index of the last word already placed in a piece, starting at -1, so
            // each new piece begins at lastP + 1.
            int lastP = -1;

            //累计之前的所有时间
            long ct = 0;
            for (int s = 0; s < srcLine.words.length; s++) {
                tmpW += srcLine.words[s].getWidth(fontSize);
                ct += srcLine.words[s].time;

                if (tmpW >= subw || s == srcLine.words.length - 1) {
                    long t = 0;
                    DRCLine subline = new DRCLine();
                    subline.role = srcLine.role;
                    subline.words = new DRCword[s - lastP];

                    //单词的总时间
                    for (int i = 0; i < subline.words.length; i++) {
                        t += srcLine.words[lastP + 1 + i].time;
                        // Pieces reuse the source DRCword objects rather than copies, and their
                        // times come from word durations, not from the source line's end_time.
                        subline.words[i] = srcLine.words[lastP + 1 + i];
                    }
                    subline.start_time = srcLine.start_time + ct - t;
                    subline.end_time = srcLine.start_time + ct;

                    lines.add(subline);

                    tmpW = 0;
                    lastP = s;
                }
            }
        }

        return lines;
    }

}
