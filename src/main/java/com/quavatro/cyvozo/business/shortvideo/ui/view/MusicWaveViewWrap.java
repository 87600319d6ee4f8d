package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.quavatro.meelivevideo.MusicSpectrum;

/**
 * The wave of one song in the music list: as wide as the song is long, measured against the part
 * that a video takes (a window of the screen's width inside a horizontal scroll view), drawn from
 * the loudness the engine's MusicSpectrum reads from the file. Times are in milliseconds; a
 * position along the wave maps to the time it stands for, so scrolling picks the start of the
 * music.
 */
public class MusicWaveViewWrap extends MusicWaveView {
    private static final int SPECTRUM_INTERVAL_MS = 100;

    private String musicPath;
    private long durationMs;
    private MusicSpectrum spectrum;

    public MusicWaveViewWrap(Context context) {
        super(context);
    }

    public MusicWaveViewWrap(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicWaveViewWrap(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getMusic() {
        return musicPath;
    }

    /** Reads the loudness of the file at path (durationMs long) into the wave. */
    public void setMusic(String path, long durationMs) {
        closeSpectrum();
        this.musicPath = path;
        this.durationMs = durationMs;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        spectrum = new MusicSpectrum();
        spectrum.setMusicSpectrumLister(new MusicSpectrum.MusicSpectrumListenr() {
            @Override
            public void MusicPower(int power, long time) {
                updateWave(power, positionForTime(time));
            }
        });
        spectrum.musicspectrum_open(path, SPECTRUM_INTERVAL_MS);
    }

    /**
     * Makes the wave as wide as the song: the visible width stands for windowMs of music, so a
     * 60 s song with a 15 s window is four screens wide.
     */
    public void initDuration(long durationMs, long windowMs) {
        this.durationMs = durationMs;
        int visibleWidth = getResources().getDisplayMetrics().widthPixels;
        if (durationMs <= 0 || windowMs <= 0) {
            return;
        }
        int width = (int) Math.max(visibleWidth, visibleWidth * durationMs / windowMs);
        setMinimumWidth(width);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width != width) {
            params.width = width;
            setLayoutParams(params);
        }
    }

    /** The time (ms) at x pixels along the wave. */
    public long getTimeAtPosition(int x) {
        int width = getWidth();
        if (width <= 0 || durationMs <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(durationMs, durationMs * x / width));
    }

    /** Colours the wave up to the time (ms) the player has reached. */
    @Override
    public void setPlayIndex(int positionMs) {
        super.setPlayIndex(positionForTime(positionMs));
    }

    private int positionForTime(long timeMs) {
        if (durationMs <= 0) {
            return 0;
        }
        return (int) (getWidth() * Math.min(timeMs, durationMs) / durationMs);
    }

    private void closeSpectrum() {
        if (spectrum != null) {
            spectrum.musicspectrum_close();
            spectrum = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeSpectrum();
        super.onDetachedFromWindow();
    }
}
