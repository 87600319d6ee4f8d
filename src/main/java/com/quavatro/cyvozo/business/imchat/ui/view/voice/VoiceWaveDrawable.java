/*
 * Animated Drawable of eight short vertical bars, four inset from each side, whose heights rise
 * and fall between 0 and WAVE_MAX_HEIGHT. Each draw advances every bar by the time since the
 * previous frame and then invalidates itself, so it keeps redrawing while it is shown. Bars are
 * placed again whenever the bounds change. reset restarts the timing and restores the normal
 * colour, and the colour setters switch the shared paint.
 */
package com.quavatro.cyvozo.business.imchat.ui.view.voice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;

import java.util.ArrayList;
import java.util.List;

public class VoiceWaveDrawable extends Drawable {

    /**
     * Pixel sizes, converted once from dp with the application context when the class loads.
     */
    private static final int WAVE_SPACING = DensityUtils.dipToPx(AppContexts.getAppContext(), 10); //dp
    private static final int WAVE_MAX_HEIGHT = DensityUtils.dipToPx(AppContexts.getAppContext(), 12); //dp
    private static final int STROKE_WIDTH = DensityUtils.dipToPx(AppContexts.getAppContext(), 2.5f); //dp

    private final List<WaveLine> waves = new ArrayList<>();

    private RectF drawBounds = new RectF();
    /**
     * True until the first draw, which lays the bars out again from the current bounds.
     */
    private boolean needsLayout = true;
    private long lastDrawTime = 0L;

    private Paint paint = new Paint();
    private int normalColor;
    private int cancelColor;

    public VoiceWaveDrawable(@ColorInt int normalColor, @ColorInt int cancelColor) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(normalColor);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);

        this.normalColor = normalColor;
        this.cancelColor = cancelColor;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawBounds.set(bounds);
        layoutWaves();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || drawBounds.width() == 0) {
            return;
        }
        updateWaves();
        for (WaveLine wave : waves) {
            wave.draw(canvas, paint);
        }
        // Requests the next frame straight away, so the animation runs for as long as the drawable
        // is drawn.
        invalidateSelf();
    }

    /*
     * Four lines inward from each side, vertically centred, with staggered start heights.
     */
    private void layoutWaves() {
        int parentCenterY = (int) drawBounds.centerY();
        synchronized (waves) {
            waves.clear();

            for (int i = 0; i < 4; i++) {
                // Bars sit 10, 20, 30 and 40 dp in from the left edge. Their start heights are 0,
                // ¼, ½ and ¾ of the maximum, for example 0, 9, 18 and 27 px for a 36 px maximum.
                // Laying out again resets all heights.
                waves.add(new WaveLine((int) (drawBounds.left + (i + 1) * WAVE_SPACING), parentCenterY, WAVE_MAX_HEIGHT * i / 4));
            }

            for (int i = 0; i < 4; i++) {
                // The same four bars, mirrored in from the right edge.
                waves.add(new WaveLine((int) (drawBounds.right - (i + 1) * WAVE_SPACING), parentCenterY, WAVE_MAX_HEIGHT * i / 4));
            }
        }
    }

    private void updateWaves() {
        if (needsLayout) {
            layoutWaves();
            needsLayout = false;
        }
        List<WaveLine> waves = this.waves;
        // Height changes by 0.12 px per elapsed ms. The first frame after reset uses a fixed 8 ms
        // (0.96 px) instead of the gap since the last frame.
        long timePast = lastDrawTime == 0L ? 8L : System.currentTimeMillis() - lastDrawTime;
        for (int i = 0; i < waves.size(); i++) {
            WaveLine each = waves.get(i);
            each.update(timePast * 0.12f);
        }
        lastDrawTime = System.currentTimeMillis();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }


    public void reset() {
        lastDrawTime = 0L;
        setCancelling(false);
        setTimeOuting(false);
    }

    public void setCancelling(boolean isCancelling) {
        // This method and setTimeOuting share one paint colour, so the later call wins:
        // setTimeOuting(false) after setCancelling(true) shows the normal colour.
        paint.setColor(isCancelling ? cancelColor : normalColor);
    }

    public void setTimeOuting(boolean isTimeOuting) {
        paint.setColor(isTimeOuting ? cancelColor : normalColor);
    }

    private static class WaveLine {

        int centerX;
        int height;
        int centerY;
        boolean rising;

        WaveLine(int centerX, int centerY, int height) {
            this.centerY = centerY;
            this.centerX = centerX;
            this.height = height;
        }

        void setHeight(int height) {
            this.height = height < 0 ? 0 : height;
        }

        int getHeight() {
            return height;
        }

        /**
         * The int cast truncates toward zero, so steps are uneven: for a 16 ms frame the add is
         * 1.92, and at height 5 rising gives 6 but falling gives 3. Bars start falling. A bar at 0
         * turns upward on its first update, and one that reaches the maximum turns down.
         */
        void update(float add) {
            if (rising) {
                setHeight((int) (getHeight() + add));
            } else {
                setHeight((int) (getHeight() - add));
            }
            if (getHeight() >= WAVE_MAX_HEIGHT) {
                rising = false;
            } else if (getHeight() <= 0) {
                rising = true;
            }
        }

        void draw(Canvas canvas, Paint paint) {
            // The top stays at least 1 px above centre, so a zero-height line still draws a
            // round-capped dot. Ends are clamped to within WAVE_MAX_HEIGHT of the centre.
            int top = centerY - Math.max(1, height / 2);
            int bottom = centerY + height / 2;
            canvas.drawLine(centerX, Math.max(top, centerY - WAVE_MAX_HEIGHT), centerX, Math.min(bottom, centerY + WAVE_MAX_HEIGHT), paint);
        }
    }


}
