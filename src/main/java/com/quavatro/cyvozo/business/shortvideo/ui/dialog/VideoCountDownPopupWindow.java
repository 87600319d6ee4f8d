/*
 * Lets the user pick where recording starts in a background track. The popup plays the music from
 * recordStart in a loop, draws its waveform from MusicSpectrum callbacks and moves a play
 * indicator every 30 ms. Dragging the countdown view re-seeks the player through onSeek. The start
 * button asks the subclass's checkIndicatorTime whether the indicator time is acceptable, stores
 * the answer in recordDone and dismisses. Player setup runs later as a main-thread task, so
 * mediaPlayer stays null until then, and the owner must call release to stop the ticker, the
 * spectrum and the player.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.model.download2.ShortVideoDownloadManager;
import com.quavatro.cyvozo.business.shortvideo.ui.view.VideoCountDownView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.MusicSpectrum;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class VideoCountDownPopupWindow extends PopupWindow implements View.OnClickListener, VideoCountDownView.OnSeekListener, MusicSpectrum.MusicSpectrumListenr {

    private static JoinPoint.StaticPart clickStaticPart;

    private View contentView;
    private Context context;
    private VideoCountDownView countDownView;

    private ShortVideoMusicModel music;

    /**
     * Both are in milliseconds and compared with MediaPlayer positions: playback starts at
     * recordStart and jumps back to it once the position passes maxTime.
     */
    private long recordStart;
    private long maxTime;

    private MediaPlayer mediaPlayer;
    private MusicSpectrum musicSpectrum;
    /**
     * Set by release; afterwards the completion restart and waveform updates stop.
     */
    private boolean released;

    private Subscription progressSubscription;
    /**
     * Makes the seek to recordStart happen once, done by whichever of the layout callback or the
     * player setup reaches a started player first.
     */
    private boolean startPositionSought;
    /**
     * Becomes true only after a start click whose indicator time checkIndicatorTime accepted;
     * isRecordDone reads it after dismissal.
     */
    private boolean recordDone;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("VideoCountDownPopupWindow.java", VideoCountDownPopupWindow.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.ui.dialog.VideoCountDownPopupWindow", "android.view.View", "v",
                        "", "void"), 177);
    }

    public VideoCountDownPopupWindow(Context context,
                                     ShortVideoMusicModel music,
                                     long recordStart, long maxTime) {
        super(context);
        setAnimationStyle(R.style.dialog_animation);
        this.context = context;
        this.recordStart = recordStart;
        this.music = music;
        this.maxTime = maxTime;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_countdown_record, null);
        // The unspecified measure lets getContentHeight work before the popup is shown.
        contentView.measure(0, 0);
        setContentView(contentView);

        setClippingEnabled(true);
        setFocusable(true);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();
    }

    private void initViews() {
        countDownView = (VideoCountDownView) contentView.findViewById(R.id.video_count_down);
        countDownView.setOnSeekListener(this);
        countDownView.setMaxDuration(maxTime);

        contentView.findViewById(R.id.btn_start).setOnClickListener(this);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so this runs once, after the countdown view has been
                // laid out.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                countDownView.setRecordStart(recordStart);

                if (!startPositionSought && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo((int) recordStart);
                    startPositionSought = true;
                }
            }
        });

        if (music != null) {
            // Deferred to a later main-thread pass, so the constructor returns before the file is
            // opened and prepared.
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {

                    // The return value is not kept; playback and the spectrum both read
                    // music.playPath.
                    ShortVideoDownloadManager.getPlayablePath(music);
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(music.playPath);
                        // prepare is synchronous, so start follows it on the main thread.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // Restarting on completion makes the track loop until release sets
                        // released.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (!released) {
                                    mediaPlayer.start();
                                }
                            }
                        });

                        if (!startPositionSought) {
                            mediaPlayer.seekTo((int) recordStart);
                            startPositionSought = true;
                        }

                        startProgressUpdates();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    musicSpectrum = new MusicSpectrum();
                    musicSpectrum.setMusicSpectrumLister(VideoCountDownPopupWindow.this);
                    musicSpectrum.musicspectrum_open(music.playPath, 10);
                }
            });
        }
    }

    /**
     * Every 30 ms on the main thread, moves the indicator to the player's position and wraps at
     * maxTime. For example, with recordStart 5000 and maxTime 15000, a position of 15030 seeks
     * back to 5000. The subscription is kept so release can stop it.
     */
    private void startProgressUpdates() {
        progressSubscription = Observable.interval(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        updatePosition(aLong);
                    }

                    private void updatePosition(Long aLong) {
                        if (mediaPlayer != null) {
                            int pos = mediaPlayer.getCurrentPosition();
                            countDownView.setPlayPosition(pos);
                            if (pos > maxTime) {
                                mediaPlayer.seekTo((int) recordStart);
                            }
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber(""));
    }

    public void release() {
        // Set first, so callbacks that arrive during teardown no longer restart playback or touch
        // the view.
        released = true;
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }

        if (musicSpectrum != null) {
            musicSpectrum.musicspectrum_close();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }

    }

    public boolean isRecordDone() {
        return recordDone;
    }

    public int getContentHeight() {
        return contentView.getMeasuredHeight();
    }

    /**
     * Reached through the click closure. For btn_start, recordDone is set only when the subclass
     * accepts the indicator time, and the popup is dismissed either way, so a dismiss listener can
     * read isRecordDone.
     */
    static final void onClickInternal(VideoCountDownPopupWindow window, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.btn_start:
                if (window.checkIndicatorTime(window.countDownView.getIndicatorTime())) {
                    window.recordDone = true;
                }
                window.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // the click runs through the visitor check aspect before onClickInternal
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The same index order that VideoCountDownPopupWindowClickClosure.run reads.
        Object[] args = {this, v, joinPoint};
        aspect.aroundClick(new VideoCountDownPopupWindowClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void MusicPower(final int i, final long l) {
        if (!released) {
            countDownView.updateWave(i, l);
        }
    }

    @Override
    public void onSeek(int offset, long currentPosition) {
        // Plays from 3 seconds before the dragged position, clamped at 0: 10000 gives 7000 and
        // 2000 gives 0. A target past the track's duration seeks to the end and pauses. offset is
        // not used, and nothing happens before the player exists.
        if (music != null && mediaPlayer != null) {
            int delayMin = 3000;
            int pos = Math.max(0, (int) currentPosition - delayMin);
            if (pos > mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
                mediaPlayer.pause();
            } else {
                mediaPlayer.seekTo(pos);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Subclass rule for whether the chosen indicator time may start recording; returning true
     * marks recordDone.
     */
    protected abstract boolean checkIndicatorTime(long indicatorTime);
}
