/*
 * Process-wide holder for one music spectrum extractor and one polling subscription that reports a
 * MediaPlayer's playback position. Each start method first closes or unsubscribes what the
 * previous call set up, so only one of each runs at a time; release tears both down and drops the
 * singleton so the next getInstance builds a fresh one.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.spectrum;

import android.media.MediaPlayer;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.MusicSpectrum;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 音乐频谱提供者
 */

public class SpectrumPlayer
{
    private Subscription subscription;
    private MusicSpectrum spectrum;

    private static SpectrumPlayer instance;

    private SpectrumPlayer()
    {
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls create one instance.
     */
    public synchronized static SpectrumPlayer getInstance()
    {
        if(null == instance)
        {
            instance = new SpectrumPlayer();
        }
        return instance;
    }

    /**
     * 开始频谱提取
     * @param musicPath 音频位置
     * @param listenr 频谱监听回调
     */
    public synchronized void startSpectrum(String musicPath, MusicSpectrum.MusicSpectrumListenr listenr)
    {
        if(null != spectrum)
        {
            spectrum.musicspectrum_close();
        }
        // A new extractor is made per call and the listener is attached before opening, so it is
        // in place when opening begins.
        spectrum = new MusicSpectrum();
        spectrum.setMusicSpectrumLister(listenr);
        spectrum.musicspectrum_open(musicPath, 10);
    }

    /**
     * 根据 MediaPlayer 变化，检测位置，并回调
     * @param mediaPlayer MediaPlayer，用于播放背景音乐
     * @param listener 对外的监听
     */
    public synchronized void startPositionListening(MediaPlayer mediaPlayer, Action1<Long> listener)
    {
        if(subscription != null)
        {
            subscription.unsubscribe();
        }
        // Ticks every 30 ms on the main thread, about 33 times a second, reading the player's
        // current position in milliseconds and passing it to the listener.
        subscription = Observable.interval(30, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Long>()
                {
                    @Override
                    public void call(Long v)
                    {
                        // A null player makes each tick do nothing while the subscription keeps
                        // running.
                        if (mediaPlayer != null)
                        {
                            long position = mediaPlayer.getCurrentPosition();
                            listener.call(position);
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("listenMusicPosition"));
    }

    public void release()
    {
        if (spectrum != null)
        {
            spectrum.musicspectrum_close();
        }
        if (subscription!= null)
        {
            subscription.unsubscribe();
        }
        spectrum = null;
        instance = null;
    }
}
