/*
 * Draws a two-row karaoke lyric display with a countdown timer, driven by one static Handler that
 * polls about every 100 ms. On each tick, refreshLyric reads the playback position from the
 * VideoManager into musicTime and asks the lyric model for the line index. updateLine then fills
 * currentLine, nextLine and progressWidth and requests a redraw. onDraw paints the timer and both
 * rows into an offscreen bitmap placed below a strip of countdown icons, then repaints the sung
 * part of the current line with the highlight shader, clipped to progressWidth. Lyrics appear only
 * after setVideoManager and setLrc have supplied a player and a model; start resumes polling and
 * stop ends it.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.DRCModel;
import com.quavatro.cyvozo.business.room.entity.LRCModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.helper.DurationFormatter;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.meelivevideo.VideoManager;

public class KTVLyricView extends AppCompatTextView {
    private VideoManager videoManager;
    private LRCModel lrcModel;
    /**
     * Text of every lyric line, taken from the model in setLrc, and null when no model is set;
     * updateLine reads the current index and its neighbour from it.
     */
    private String[] lines;
    private Shader baseShader;//底色
    private Shader highlightShader;//高亮色
    /**
     * Index of the line being sung; its parity decides whether the current line sits in the top
     * row (even) or the bottom row (odd), so consecutive lines alternate rows.
     */
    private int lineIndex;
    /**
     * Pixel width of currentLine already sung; the highlight pass clips to it and drawLyricLine
     * uses it to scroll long lines.
     */
    private long progressWidth;
    /**
     * Horizontal draw positions: offsetA for the top row, offsetB for the current line on the
     * bottom row when lineIndex is odd, offsetC for the next line on the bottom row when lineIndex
     * is even.
     */
    private float offsetA;
    private float offsetB;
    private float offsetC;
    private int textSize = 21;  // 文字大小
    public int sizeDp = (int) (40 * this.getContext().getResources().getDisplayMetrics().density);
    private long totalDuration = 0;    //歌曲总时长
    private String currentLine = "";    //当前歌词行
    private String nextLine = "";        //下一歌词行
    private final int linePaddingTop = 1;//歌词文字距离顶部的距离
    private final int linePaddingMiddle = 3;//两行歌词之间的间距
    private final int linePaddingBottom = 3;//时间文字距离底部的距离
    /**
     * Pixel height of one lyric row, replaced in setTextSize from the font metrics.
     */
    private int lineHeight = 18;//歌词行高
    /**
     * Distance from the top of a row to its text baseline, computed as lineHeight minus the font
     * descent.
     */
    private int baselineOffset = 0;
    /**
     * Height of the icon strip above the lyric area; the constructor sets it to the icon height
     * plus 2 density-scaled pixels, e.g. a 30 px icon at density 3 gives 36.
     */
    int contentOffsetY = 0;
    /**
     * icon image
     */
    int iconWidth = 0;
    /**
     * Latest playback position read in refreshLyric; it is compared directly with totalDuration
     * and with the first-line time, so it shares their millisecond unit.
     */
    int musicTime = 0;
    /**
     * Whether the countdown icons may appear; setLrc sets it from the first lyric time.
     */
    boolean showIntroIcon = true;

    /**
     * Each gradient has the same color at both ends, so it acts as a flat fill: A paints text
     * shadows, B paints the timer text.
     */
    Shader lyricGradientA = new LinearGradient(0, 0, 0, 6, 0x66000000, 0x66000000, Shader.TileMode.CLAMP);
    Shader lyricGradientB = new LinearGradient(0, 0, 0, 6, 0x88ffffff, 0x88ffffff, Shader.TileMode.CLAMP);

    /**
     * When false, drawStartIcons is skipped and updateLine highlights the whole current line.
     */
    private boolean ktvMode = true;
    /**
     * Guarded by lock; while it is false, updateLine ignores new positions, so the shown lines and
     * progress stay frozen.
     */
    private boolean updatable = true;
    private Object lock = new Object();

    /**
     * Order matters here: startIcon must be decoded before contentOffsetY uses its height. The
     * paints and gradientStyle must exist before setTextSize, which sizes the paints, calls
     * setShader(gradientStyle) and sets the height from contentOffsetY.
     */
    public KTVLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWidth(-1);
        setBackgroundColor(Color.TRANSPARENT);
        startIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_ktv_start);
        iconWidth = (int) (startIcon.getWidth() * getResources().getDisplayMetrics().density);
        contentOffsetY = (int)(startIcon.getHeight()+2 * getResources().getDisplayMetrics().density);
        mainPaint = new Paint();
        mainPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mainPaint.setAntiAlias(true);
        shadowPaint = new Paint();
        shadowPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShader(lyricGradientA);
        timePaint = new Paint();
        timePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        timePaint.setAntiAlias(true);
        timePaint.setShader(lyricGradientB);
        textSize = 19;
        gradientStyle = 9;
        setTextSize(textSize);
    }

    /**
     * One static handler serves every instance; each message with what 0 carries its view in obj,
     * and refreshLyric posts the next one, forming the polling loop.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            KTVLyricView obj = (KTVLyricView)msg.obj;
            switch (msg.what) {
                case 0:
                    obj.refreshLyric();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts polling 100 ms after inflation, even before any start call.
        handler.sendMessageDelayed(handler.obtainMessage(0, this), 100);
    }

    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    /**
     * 设置歌词。在有伴奏音乐的情况下面不能置为空。
     *
     * @param lrc     歌词对象
     * @param totalMS 总时长，单位毫秒
     */
    public void setLrc(LRCModel lrc, long totalMS) {
        // Only when there is no lyric, zero duration and no live session or accompaniment is the
        // call reduced to a redraw, and the previous model and duration remain. Otherwise a null
        // lyric blanks the lines and hides the icons. A real lyric shows the icons only when its
        // first line starts at 3000 or later; a first line at 2500 shows none.
        if (lrc == null && totalMS == 0
                && (RoomManager.ins().currentLive == null || RoomManager.ins().currentAcco == null)) {
            invalidateLyric();
        } else {
            this.lrcModel = lrc;
            this.totalDuration = totalMS;
            if (lrcModel == null) {
                lines = null;
                showIntroIcon = false;
                currentLine = "";
                nextLine = "";
            } else {
                lines = lrcModel.getAllStringLine();
                showIntroIcon = lrcModel.getFristTime() >= 3000L;
            }
        }

    }

    private Paint mainPaint;
    private Paint shadowPaint;
    private Paint timePaint;

    /**
     * 设置歌词大小。
     *
     * @param temTextSize 尺寸，会根据屏幕密度换算
     */

    private void setTextSize(int temTextSize) {
        if (isInEditMode()) {
            // Edit mode uses a fixed 1.5 factor instead of the display density.
            textSize = (int) (temTextSize * 1.5f);
        } else {

            // With 19 at density 3 this gives 57 px, and the timer size below becomes 57 - 3 = 54
            // px.
            textSize = (int) (temTextSize * this.getResources().getDisplayMetrics().density);

        }

        // Falls back to 21 px when scaling yields zero or less.
        if (textSize <= 0) {
            textSize = 21;
        }

        mainPaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        int timeTextSize = (int) (textSize - this.getResources().getDisplayMetrics().density);

        if (timeTextSize <= 0) {
            timeTextSize = 21;
        }

        timePaint.setTextSize(timeTextSize);

        setShader(gradientStyle);

        // Row height is the full font extent rounded up; the view height holds two rows, 6 extra
        // pixels and the icon strip.
        Paint.FontMetrics fm = mainPaint.getFontMetrics();
        lineHeight = (int) Math.ceil(fm.bottom - fm.top);
        baselineOffset = (int) (lineHeight - fm.descent);
        setHeight(lineHeight * 2 + 6 + contentOffsetY);
        invalidateLyric();
    }

    private void invalidateLyric() {
        this.postInvalidate();
    }

    /***
     * 获取字体大小
     */
    @Override
    public float getTextSize() {
        // Returns the density-scaled pixel size kept in this class, not the TextView's own value.
        return textSize;
    }

    /**
     * 设置是否为KTV模式。KTV模式下歌词出现高级。
     *
     * @param open
     */
    public void setKTVMode(boolean open) {
        ktvMode = open;
    }

    Bitmap startIcon;
    private int gradientStyle;

    /**
     * 歌词颜色
     *
     * @param colorName
     */
    private void setShader(int colorName) {
        gradientStyle = colorName;
        // Each style pairs a base shader for unsung text with a highlight shader for sung text.
        // Both are vertical gradients spanning lineHeight*2+3 pixels and mirrored beyond that; any
        // style without a case takes the default pair.
        switch (gradientStyle) {
            case 1:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xff5eb3dc, 0xff1f94f3, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffe3b734, 0xfffbaa3b, Shader.TileMode.MIRROR);
                break;
            case 2:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffe3b734, 0xfffbaa3b, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xff0ce1dd, 0xff03d9d2, Shader.TileMode.MIRROR);
                break;
            case 3:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xfff0f1f0, 0xffc4c4c4, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xff5eb3dc, 0xff1f94f3, Shader.TileMode.MIRROR);
                break;
            case 4:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xff5af332, 0xff47d61f, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffe3b734, 0xfffbaa3b, Shader.TileMode.MIRROR);
                break;
            case 5:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffe447e3, 0xffb845b4, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffe3b734, 0xfffbaa3b, Shader.TileMode.MIRROR);
                break;
            case 7:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffffffff, 0xffffffff, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffff2ba0, 0xffff2ba0, Shader.TileMode.MIRROR);
                break;
            case 8:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffffffff, 0xffffffff, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xff6dc6e8, 0xff6dc6e8, Shader.TileMode.MIRROR);
                break;
            case 9:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffffffff, 0xffffffff, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xfff8e81c, 0xfff8e81c, Shader.TileMode.MIRROR);
                break;

            default:
                baseShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xffffffff, 0xffffffff, Shader.TileMode.MIRROR);
                highlightShader = new LinearGradient(0, 0, 0, lineHeight * 2 + 3, 0xfffff38b, 0xfffdee68, Shader.TileMode.MIRROR);
                break;
        }

        invalidateLyric();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            // While stopped, only a transparent bitmap is drawn over the lyric area, so nothing
            // but the background shows.
            if (isStopped) {
                int w = canvas.getWidth();
                int h = canvas.getHeight() - contentOffsetY;
                Bitmap blank = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas.drawBitmap(blank, 0, contentOffsetY, null);
            } else {
                float viewWidth = getWidth();
                // Nothing is drawn without both a live session and an accompaniment.
                if (RoomManager.ins().currentLive == null || RoomManager.ins().currentAcco == null) {
                    return;
                }
                // Timer and lyrics are painted into an offscreen bitmap the size of the area below
                // the icon strip, which is then copied at contentOffsetY; the countdown icons go
                // straight onto the view canvas at y 0.
                int cw = canvas.getWidth();
                int ch = canvas.getHeight() - contentOffsetY;
                Bitmap tmp = null;
                try {
                    tmp = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (OutOfMemoryError e) {
                    ThrowableExtension.printStackTrace(e);
                }

                Canvas c = new Canvas(tmp);
                drawTimer(c);       // 时间

                if (null != lrcModel) {
                    if (ktvMode) {
                        drawStartIcons(canvas);
                    }
                    drawLyricLine(c, viewWidth);        // ktv 歌词
                }

                canvas.drawBitmap(tmp, 0, contentOffsetY, null);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void drawStartIcons(Canvas canvas) {
        // Counts down to the first line in 1000 ms steps. With a first line at 10000, positions
        // 6000–6999 show three icons at x 5w, 2.5w and 0 (w is the icon width), 7000–7999 show
        // two, 8000–8999 show one, and from 9000 on none.
        if (lrcModel != null && showIntroIcon) {
            long fristTime = lrcModel.getFristTime();
            if (fristTime >= 0) {
                // 开唱前倒数 icon
                long playTime = musicTime;
                if ((fristTime - 4000) <= playTime && playTime < (fristTime - 3000)) {
                    canvas.drawBitmap(startIcon, (float) (startIcon.getWidth() * 5.0), 0, mainPaint);
                    canvas.drawBitmap(startIcon, (float) (startIcon.getWidth() * 2.5), 0, mainPaint);
                    canvas.drawBitmap(startIcon, 0, 0, mainPaint);
                } else if ((fristTime - 3000) <= playTime && playTime < (fristTime - 2000)) {
                    canvas.drawBitmap(startIcon, (float) (startIcon.getWidth() * 2.5), 0, mainPaint);
                    canvas.drawBitmap(startIcon, 0, 0, mainPaint);
                } else if ((fristTime - 2000) <= playTime && playTime < (fristTime - 1000)) {
                    canvas.drawBitmap(startIcon, 0, 0, mainPaint);
                }
            }
        }
    }

    /**
     * 倒计时
     *
     * @param canvas
     */
    private void drawTimer(Canvas canvas) {
        // 时间
        long playTime = musicTime;
        long ms = totalDuration - playTime;
        if (ms < 0) {
            ms = 0;
        }
        String mmss = DurationFormatter.formatDuration(ms);
        timePaint.setShader(lyricGradientA);

        // At zero the timer text is emptied and stop() is called from inside the draw, which ends
        // the polling loop.
        if (ms <= 0) {
            mmss = "";
            stop();
        }

        // The timer is drawn twice on the bottom row: first with the shadow gradient 2 px lower
        // (linePaddingBottom - 1), then with the timer gradient on the row baseline.
        canvas.drawText(mmss, 0, lineHeight + baselineOffset + linePaddingMiddle + linePaddingBottom - 1, timePaint);
        timePaint.setShader(lyricGradientB);
        canvas.drawText(mmss, 0, lineHeight + baselineOffset + linePaddingMiddle, timePaint);
    }

    private void drawLyricLine(Canvas canvas, float viewWidth) {

        float width = mainPaint.measureText(currentLine);
        float width2 = mainPaint.measureText(nextLine);
        // Even index: the current line is on top, and the next line is right-aligned on the bottom
        // row, or left-aligned when it is wider than the view.
        if (lineIndex % 2 == 0) {
            if (width2 > viewWidth) {
                offsetC = 0;
            } else {
                offsetC = viewWidth - width2;
            }

            if (width > viewWidth) {
                if (progressWidth >= viewWidth * 0.8) {
                    if (viewWidth * 0.2 <= width - progressWidth) {
                        offsetA = (float) -(progressWidth - viewWidth * 0.8);
                    } else {
                        offsetA = -(width - viewWidth);
                    }
                } else {
                    offsetA = 0;
                }
            } else {
                offsetA = 0;
            }

            canvas.drawText(currentLine, offsetA + 1, baselineOffset + linePaddingMiddle, shadowPaint);
            canvas.drawText(nextLine, offsetC + 1, lineHeight + baselineOffset + linePaddingMiddle + linePaddingBottom, shadowPaint);

            // On the last line nextLine holds the previous line (see updateLine), so it is drawn
            // fully highlighted as already sung.
            if (lineIndex == lines.length - 1) {
                mainPaint.setShader(highlightShader);
                canvas.drawText(nextLine, offsetC, lineHeight + baselineOffset + linePaddingMiddle, mainPaint);
                mainPaint.setShader(baseShader);
                canvas.drawText(currentLine, offsetA, baselineOffset, mainPaint);
            } else {
                mainPaint.setShader(baseShader);
                canvas.drawText(nextLine, offsetC, lineHeight + baselineOffset + linePaddingMiddle, mainPaint);
                canvas.drawText(currentLine, offsetA, baselineOffset, mainPaint);
            }
        } else {
            // Odd index: the next line sits left-aligned on the top row. The current line is on
            // the bottom row, right-aligned when it fits and scrolled as in the even case when it
            // is wider.
            offsetA = 0;
            //当前行
            if (width > viewWidth) {
                if (progressWidth >= viewWidth * 0.8) {
                    if (viewWidth * 0.2 <= width - progressWidth) {
                        offsetB = (float) -(progressWidth - viewWidth * 0.8);
                    } else {
                        offsetB = -(width - viewWidth);
                    }
                } else {
                    if (width > viewWidth) {
                        offsetB = 0;
                    } else {
                        offsetB = viewWidth - width;
                    }
                }
            } else {
                if (width > viewWidth) {
                    offsetB = 0;
                } else {
                    offsetB = viewWidth - width;
                }
            }

            canvas.drawText(nextLine, offsetA + 1, baselineOffset + linePaddingMiddle, shadowPaint);
            canvas.drawText(currentLine, offsetB + 1, lineHeight + baselineOffset + linePaddingMiddle + linePaddingBottom, shadowPaint);

            if (lineIndex == lines.length - 1) {
                mainPaint.setShader(highlightShader);
                canvas.drawText(nextLine, offsetA, baselineOffset, mainPaint);
                mainPaint.setShader(baseShader);
                canvas.drawText(currentLine, offsetB, lineHeight + baselineOffset + linePaddingMiddle, mainPaint);
            } else {
                mainPaint.setShader(baseShader);
                canvas.drawText(nextLine, offsetA, baselineOffset, mainPaint);
                canvas.drawText(currentLine, offsetB, lineHeight + baselineOffset + linePaddingMiddle, mainPaint);
            }
        }
        //高亮行
        mainPaint.setShader(highlightShader);
        // The current line is redrawn clipped to progressWidth from its offset, so only the sung
        // part takes the highlight shader; the clip stays on the offscreen canvas, which is
        // dropped after the frame.
        if (lineIndex % 2 == 0) {
            canvas.clipRect(offsetA, 0, offsetA + progressWidth, lineHeight + linePaddingMiddle);
            canvas.drawText(currentLine, offsetA, baselineOffset, mainPaint);
        } else {
            canvas.clipRect(offsetB, lineHeight + linePaddingMiddle, offsetB + progressWidth, lineHeight * 2 + (linePaddingMiddle + linePaddingBottom));
            canvas.drawText(currentLine, offsetB, lineHeight + baselineOffset + linePaddingMiddle, mainPaint);
        }

    }

    /**
     * Sets updatable under the same lock that updateLine holds.
     */
    public void setInvaildate(boolean invaildate) {
        synchronized (lock) {
            updatable = invaildate;
        }
    }

    public int getLrcKey() {
        // Returns 0 when there is no model; stop() also resets the model key to 0.
        return lrcModel == null ? 0 : lrcModel.key;
    }

    /**
     * 按当前播放时间更新歌词行和高亮进度。
     *
     * @param lineNum
     * @param currentTimeseconds
     */
    private void updateLine(int lineNum, long currentTimeseconds) {
        // The lock keeps setInvaildate from changing updatable mid-update. For the last line the
        // previous line becomes nextLine, which needs at least two lines. Any exception in this
        // block is caught with no action, and the old state stays.
        synchronized (lock) {
            if (updatable) {
                try {
                    lineIndex = lineNum;
                    if (lineIndex == lines.length - 1) {
                        currentLine = lines[lineIndex];
                        nextLine = lines[lineIndex - 1];
                    } else {
                        currentLine = lines[lineIndex];
                        nextLine = lines[lineIndex + 1];
                    }
                    // Blank lines get a dotted placeholder so each row still has text and a width
                    // to highlight.
                    if (StringUtils.isBlank(currentLine)) {
                        currentLine = "· · · · · ·";
                    }
                    if (StringUtils.isBlank(nextLine)) {
                        nextLine = "· · · · · ·";
                    }
                    long tmpwidth = (long) mainPaint.measureText(currentLine);
                    if (ktvMode) {
                        if (lrcModel instanceof DRCModel) {
                            // The DRC model returns the sung share in thousandths: 250 on a 400 px
                            // line gives 100 px.
                            int xxx = ((DRCModel)lrcModel).getOffset(currentTimeseconds, lineNum, mainPaint.getTextSize());
                            progressWidth = (long)((xxx / 1000f) * tmpwidth);
                        } else {
                            // Plain LRC times are 1000 times the playback unit. A line's span is
                            // the next start minus its own, or the song end for the last line.
                            // With start 5000000, next 9000000 and position 6000, progress is
                            // (6000 - 5000) / 4000 = 0.25 of the width.
                            long mCurDurent;
                            if (lineIndex == lines.length - 1) {
                                mCurDurent = (totalDuration * 1000 - lrcModel.lrc_time[lineNum]);
                            } else {
                                mCurDurent = (lrcModel.lrc_time[lineNum + 1]-lrcModel.lrc_time[lineNum]);
                            }

                            // A zero span leaves progressWidth at its previous value.
                            if (mCurDurent != 0) {
                                float xxx = ((currentTimeseconds - lrcModel.lrc_time[lineNum]/1000) / (mCurDurent / 1000f));
                                progressWidth = (long)(tmpwidth * xxx);
                            }
                        }
                    } else {
                        progressWidth = tmpwidth;
                    }
                    invalidateLyric();
                } catch (Exception e) {

                }

            }
        }
    }

    private boolean isLiving = false;

    public void start(boolean isLiving) {
        // isLiving is only read by the debug log in refreshLyric.
        this.isLiving = isLiving;
        // Clears any pending tick before scheduling a new one 80 ms later; since the handler is
        // shared, removeMessages(0) without an object also drops other instances' ticks.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0, this);
            handler.removeMessages(0);
        }

        isStopped = false;
        handler.sendMessageDelayed(handler.obtainMessage(0, this), 80);
    }

    private boolean isStopped = false;

    public void stop() {
        // isStopped stops refreshLyric from rescheduling and makes onDraw blank the lyric area.
        isStopped = true;
        currentLine = "";
        nextLine = "";
        if (lrcModel != null)
            lrcModel.key = 0;
        invalidateLyric();
    }

    private void refreshLyric() {
        try {
            // Returning here also skips the rescheduling at the end, so polling halts until start
            // or a new inflation posts another tick.
            if (RoomManager.ins().currentLive == null || RoomManager.ins().currentAcco == null) {
                return;
            }

            musicTime = videoManager.getMusicTime();
            // Logs only when the position is an exact multiple of 30000.
            if (musicTime%(30*1000) ==0){
                Logger.debug("isLiving:"+isLiving+ " time:"+musicTime+" ctime:"+ System.currentTimeMillis());
            }
            long current_time = musicTime;

            // Rows are blanked when the position is at or below 0, at or past totalDuration, or
            // there is no model.
            if (current_time >= totalDuration || lrcModel == null || current_time <= 0) {
                currentLine = "";
                nextLine = "";
                invalidateLyric();
            } else {
                int lineNum = 1;
                if (lrcModel instanceof DRCModel) {
                    lineNum = 0;
                    lineIndex = lrcModel.getLine(current_time);
                } else {
                    lineIndex = lrcModel.getLine(current_time * 1000);
                }

                if (lineIndex >= lineNum) {
                    updateLine(lineIndex, current_time);
                } else {
                    invalidateLyric();
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Reschedules the next tick in 100 ms unless stopped; otherwise it drops all pending
        // ticks.
        if (handler != null && this != null && !isStopped) {
            handler.sendMessageDelayed(handler.obtainMessage(0, this), 100);
        } else {
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops polling for this view once it is detached; the object-less call also drops other
        // instances' ticks.
        handler.removeMessages(0, this);
        handler.removeMessages(0);
    }
}
