/*
 * Drives the host's karaoke accompaniment, playing the backing track through a VideoManager and
 * scrolling its lyric in a KTVLyricView. registerListeners subscribes five MessageDispatcher
 * listeners. The accompaniment message stops any current track, marks the panel loaded and passes
 * the AccoModel to handleAcco. handleAcco validates it and, when there is a lyric, loads the bytes
 * through LyricLoader before playAccoAndLyric starts audio, parses the lyric and starts the
 * scroll. setVideoManager must run before any listener fires or button is tapped. Visibility
 * changes go through a Handler, and accoLoaded records whether a track is in use.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.acco.lrc.LrcParser;
import com.quavatro.cyvozo.business.room.acco.lrc.LyricParser;
import com.quavatro.cyvozo.business.room.acco.lyricloader.LyricLoader;
import com.quavatro.cyvozo.business.room.acco.model.manager.AudioEffectSettings;
import com.quavatro.cyvozo.business.room.entity.LRCModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.EqDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.meelivevideo.VideoManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CreatorRoomLyricView extends CustomBaseViewLinear implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static final String TAG = CreatorRoomLyricView.class.getSimpleName();
    private Button changeButton;
    private Button closeButton;
    private View controlContainer;
    private Button effectButton;
    /**
     * Created on the constructing thread's Looper, so every posted visibility change runs on that
     * thread, whichever thread asked for it.
     */
    private Handler handler = new Handler();
    private TextView infoText;
    private KTVLyricView lyricView;
    /**
     * Pixel width available to a lyric line, set in initViews and scaled by 0.6 before it reaches
     * the parsers.
     */
    private int lyricWidth;
    private AudioEffectSettings accoManager;
    private VideoManager videoManager;
    /**
     * True from an accompaniment message until stopAccoPlayback; setLyricVisible reads it to
     * decide whether the whole panel shows.
     */
    private boolean accoLoaded = false;
    private int screenWidth;
    private MessageListener reloadListener = new MessageListener() {
        @Override
        public void handleMessage(int action, int domain, int what, Object object) {
            CreatorRoomLyricView.this.accoManager.loadSettings();
        }
    };
    private MessageListener voiceListener = new MessageListener() {
        @Override
        public void handleMessage(int action, int domain, int what, Object object) {
            CreatorRoomLyricView.this.applyVoiceSettings();
        }
    };
    private MessageListener headphoneListener = new MessageListener() {
        @Override
        public void handleMessage(int action, int headphone, int what, Object object) {
            try {
                switch (headphone) {
                    case 0:
                        CreatorRoomLyricView.this.videoManager.setHeadphone(false);
                        return;
                    case 1:
                        CreatorRoomLyricView.this.videoManager.setHeadphone(true);
                        return;
                    default:
                        CreatorRoomLyricView.this.videoManager.setHeadphone(false);
                        return;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } catch (AssertionError e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }
    };
    private MessageListener stopListener = new MessageListener() {
        @Override
        public void handleMessage(int action, int domain, int what, Object object) {
            CreatorRoomLyricView.this.stopAccoPlayback();
        }
    };
    private MessageListener accoListener = new MessageListener() {
        @Override
        public void handleMessage(int action, int domain, int what, Object object) {

            // The message payload must be an AccoModel; any other object fails the cast.
            final AccoModel accoModel = (AccoModel) object;

            boolean isHeaderAdapter = CommonUtils.isHeadsetOn(CreatorRoomLyricView.this.getContext());

            // A missing headset only warns, and playback still goes ahead.
            if (!isHeaderAdapter) {
                ToastUtils.show(ResourceUtils.getString(R.string.acco_heaset_tip));
            }

            // Stopping resets accoLoaded to false and posts a hide, so the flag must be set to
            // true after it; the later setLyricVisible post then runs after that hide and shows
            // the panel again.
            CreatorRoomLyricView.this.stopAccoPlayback();
            CreatorRoomLyricView.this.accoLoaded = true;

            boolean isAccoHasLyric = AccoUtils.hasLyric(accoModel);

            if (isAccoHasLyric) {
                lyricView.setVisibility(VISIBLE);
            } else {
                lyricView.setVisibility(GONE);
            }
            CreatorRoomLyricView.this.handleAcco(accoModel);
        }
    };

    static {
        initJoinPoints();
    }

    // AspectJ join point describing the onClick execution
    private static void initJoinPoints() {
        Factory factory = new Factory("CreatorRoomLyricView.java", CreatorRoomLyricView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.CreatorRoomLyricView",
                "android.view.View", "v", "", "void"), 523);
    }

    public CreatorRoomLyricView(Context context) {
        super(context);
    }

    public CreatorRoomLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.creator_room_lyric;
    }

    @Override
    protected void initViews() {
        this.controlContainer = findViewById(R.id.btn_control_container);
        this.effectButton = (Button) findViewById(R.id.btn_music_effect);
        this.effectButton.setOnClickListener(this);
        this.closeButton = (Button) findViewById(R.id.btn_music_close);
        this.closeButton.setOnClickListener(this);
        this.changeButton = (Button) findViewById(R.id.btn_music_change);
        this.changeButton.setOnClickListener(this);
        this.lyricView = (KTVLyricView) findViewById(R.id.music_lyric);
        this.infoText = (TextView) findViewById(R.id.txt_music_info);
        // Matches the info text to the lyric size, converting the lyric view's pixel size to sp
        // because setTextSize(float) takes sp.
        this.infoText.setTextSize(DensityUtils.pxToSp(this.context, this.lyricView.getTextSize()));
        // The context must be an Activity, or this cast fails.
        this.screenWidth = ScreenUtils.getScreenWidth((Activity) this.context);
        // Screen width minus a margin on each side: a 1080 px screen with an 18 px margin gives
        // 1044, and the parsers later get 60% of that, 626.4 px.
        this.lyricWidth = this.screenWidth - (this.context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_6) * 2);
    }

    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
        // AudioEffectSettings is rebuilt for each VideoManager passed in, and the default voice
        // settings are applied straight away.
        this.accoManager = new AudioEffectSettings(this.videoManager);
        applyVoiceSettings();
        if (this.lyricView != null) {
            this.lyricView.setVideoManager(videoManager);
        }
    }

    public void registerListeners() {
        // Each code registered here is released by unregisterListeners with the same listener
        // field, so the two calls should bracket the view's active life.
        MessageDispatcher.getInstance().register(3009, this.accoListener);
        MessageDispatcher.getInstance().register(3010, this.stopListener);
        MessageDispatcher.getInstance().register(3011, this.headphoneListener);
        MessageDispatcher.getInstance().register(3013, this.voiceListener);
        MessageDispatcher.getInstance().register(3056, this.reloadListener);
    }

    public void unregisterListeners() {
        MessageDispatcher.getInstance().unregister(3009, this.accoListener);
        MessageDispatcher.getInstance().unregister(3010, this.stopListener);
        MessageDispatcher.getInstance().unregister(3011, this.headphoneListener);
        MessageDispatcher.getInstance().unregister(3013, this.voiceListener);
        MessageDispatcher.getInstance().unregister(3056, this.reloadListener);
    }

    public int getLyricHeight() {
        // Returns the layout-param height, not the measured one; a match or wrap parameter yields
        // its negative constant.
        return this.lyricView.getLayoutParams().height;
    }

    public void clearLyric() {
        this.lyricView.stop();
    }

    private void playAccoAndLyric(AccoModel accoModel, byte[] data, int trackId, String type) {
        // A lyric that should exist but arrived empty only raises a toast, and the audio still
        // plays below without it.
        if (AccoUtils.hasLyric(accoModel) && (data == null || data.length <= 0)) {
            ToastUtils.show("歌词下载失败");
        }
        boolean isAccoAvailable;
        LiveModel mLiveModel = RoomManager.ins().currentLive;
        // Playback proceeds only while a live is current, the model is valid and trackId equals
        // the model's track id, so a loader result carrying another track's id is ignored.
        if (mLiveModel != null && AccoUtils.isValid(accoModel)) {
            boolean isEqual = accoModel.track.id == trackId;
            isAccoAvailable = isEqual;
        } else {
            isAccoAvailable = false;
        }
        if (isAccoAvailable) {
            long initDur = accoModel.track.audio.length;
            // A non-positive length falls back to 999, which showLrc scales by 1000 to 999000, so
            // the scroll always starts when reached from here.
            if (initDur <= 0) {
                initDur = 999;
            }
            boolean isAccoHasAudioData = AccoUtils.isAudioDownloaded(accoModel);
            if (!isAccoHasAudioData) {
                ToastUtils.show("伴奏音乐文件不存在");
                return;
            }

            String audioPath = AccoUtils.getLocalAudioPath(accoModel);

            if (!TextUtils.isEmpty(audioPath)) {
                String decodeAudioPath;
                // With a new URL, the playable path comes from getPlayAudioPath, and an empty
                // result returns before anything plays; otherwise the local file is played. Either
                // way, playback errors are only printed.
                boolean hasNewUrl = AccoUtils.hasNewUrl(accoModel);
                if (hasNewUrl) {
                    decodeAudioPath = AccoUtils.getPlayAudioPath(accoModel);
                    if (TextUtils.isEmpty(decodeAudioPath)) {
                        return;
                    }
                    isAccoAvailable = true;
                    if (isAccoAvailable) {
                        try {
                            this.videoManager.playMusic(decodeAudioPath);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        } catch (AssertionError e2) {
                            ThrowableExtension.printStackTrace(e2);
                        }
                    }
                } else {
                    try {
                        this.videoManager.playMusic(audioPath);
                    } catch (Exception e3) {
                        ThrowableExtension.printStackTrace(e3);
                    } catch (AssertionError e4) {
                        ThrowableExtension.printStackTrace(e4);
                    }
                }
                // Effect settings are reloaded after the track has been handed to VideoManager.
                this.accoManager.loadSettings();
                // From here the variable holds whether the track has a lyric, not whether audio
                // exists.
                isAccoHasAudioData = AccoUtils.hasLyric(accoModel);
                setLyricVisible(isAccoHasAudioData);
                if (isAccoHasAudioData && data != null) {
                    LRCModel model;
                    // Type "lrc" goes to LrcParser, and any other type, including null, goes to
                    // LyricParser; both get the lyric view's text size and 60% of lyricWidth.
                    if ("lrc".equals(type)) {
                        model = LrcParser.parse(data, "", this.lyricView.getTextSize(), ((float) this.lyricWidth) * 0.6f);
                        // A null parse result leaves the lyric view visible but gives it no new
                        // lyric.
                        if (model != null) {
                            // The model's key becomes the track id; handleAcco skips any track
                            // whose id equals getLrcKey.
                            model.key = trackId;
                            showLrc(model, initDur);

                        }
                    } else {
                        model = LyricParser.parseBytes(data, "", this.lyricView.getTextSize(), ((float) this.lyricWidth) * 0.6f);
                        if (model != null) {
                            model.key = trackId;
                            showLrc(model, initDur);
                        }
                    }


                }
            }
        }
    }

    private void showLrc(LRCModel mLRCModel, long initDur) {
        // The scroll starts only for a positive duration, so handleAcco's showLrc(null, 0) sets an
        // empty lyric without starting it.
        this.lyricView.setKTVMode(true);
        this.lyricView.setLrc(mLRCModel, 1000 * initDur);
        if (initDur > 0) {
            this.lyricView.start(true);
        }
    }

    private void setLyricVisible(final boolean visible) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // accoLoaded is read when the runnable runs, not when it is posted; 0 and 8 are
                // View.VISIBLE and View.GONE.
                CreatorRoomLyricView.this.setVisibility(CreatorRoomLyricView.this.accoLoaded ? 0 : 8);
                CreatorRoomLyricView.this.lyricView.setVisibility(visible ? 0 : 8);
            }
        });
    }

    public void showView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                CreatorRoomLyricView.this.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                CreatorRoomLyricView.this.setVisibility(View.GONE);
            }
        });
    }

    public void hideControls() {
        if (this.controlContainer != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The controls keep their layout space.
                    CreatorRoomLyricView.this.controlContainer.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void showControls() {
        if (this.controlContainer != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    CreatorRoomLyricView.this.controlContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // Clicks are routed through the visitor aspect, which then runs handleClick
    @Override
    public void onClick(View view) {
        CreatorRoomLyricViewClickClosure creatorRoomLyricViewClickClosure = new CreatorRoomLyricViewClickClosure(new Object[]{this, view, Factory.makeJP(onClickJoinPoint, this, this, view)});
        RoomVisitorAspect asp = RoomVisitorAspect.getInstance();
        asp.aroundOnClick(creatorRoomLyricViewClickClosure.linkClosureAndJoinPoint(69648));
    }

    private void handleAcco(AccoModel accoModel) {
        // Exits with a toast when the model is invalid and, further down, when its audio has not
        // been downloaded.
        boolean isAccoAvailable = AccoUtils.isValid(accoModel);
        if (!isAccoAvailable) {
            ToastUtils.show("伴奏信息不完整");
            return;
        }
        boolean isAccoHasAudioData = AccoUtils.isAudioDownloaded(accoModel);
        if (isAccoHasAudioData) {
            // A non-positive track id only resets the lyric view through showLrc(null, 0) and
            // plays no audio.
            if (accoModel.track.id > 0) {

                // A track id equal to the current lyric key ends here without replaying anything.
                if (accoModel.track.id != this.lyricView.getLrcKey()) {
                    isAccoHasAudioData = AccoUtils.hasLyric(accoModel);

                    if (isAccoHasAudioData) {
                        // With a lyric, the info line is hidden and loading runs through
                        // LyricLoader; playback starts only from its callback, using the bytes,
                        // type and track id it reports.
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CreatorRoomLyricView.this.infoText.setVisibility(View.GONE);
                            }
                        });

                        LyricLoader.loadLyric(new LyricLoader.LyricCallback() {
                            @Override
                            public void onLoaded(byte[] data, String type, int trackId) {
                                CreatorRoomLyricView.this.playAccoAndLyric(accoModel, data, trackId, type);
                            }
                        }, accoModel);
                        return;
                    }
                    // Without a lyric, audio plays with no lyric data, and the info line shows the
                    // track and singer names separated by two spaces.
                    playAccoAndLyric(accoModel, null, accoModel.track.id, accoModel.track.lyric.type);
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CreatorRoomLyricView.this.infoText.setVisibility(View.VISIBLE);
                            CreatorRoomLyricView.this.infoText.setText(accoModel.track.name + "  " + accoModel.track.singer.name);
                        }
                    });
                    return;
                }
                return;
            }
            showLrc(null, 0);
            return;
        }
        ToastUtils.show("伴奏音乐文件不存在");
    }

    public void stopAccoPlayback() {
        // The lyric stops, the music stops, the default voice settings return and a hide is
        // posted, with accoLoaded cleared last; setVideoManager must have run first.
        clearLyric();
        this.videoManager.stopMusic();
        applyVoiceSettings();
        hideView();
        this.accoLoaded = false;
    }

    static final void handleClick(CreatorRoomLyricView lyricView, View view, JoinPoint jp) {
        switch (view.getId()) {
            case R.id.btn_music_effect:
                // The equaliser dialog works on this view's VideoManager and AudioEffectSettings,
                // so both must already be set.
                new EqDialog(lyricView.context, lyricView.videoManager, lyricView.accoManager).show();
                return;
            case R.id.btn_music_change:
                DMGT.showAccoSearchDialog(lyricView.context);
                return;
            case R.id.btn_music_close:
                lyricView.stopAccoPlayback();
                return;
            default:
                return;
        }
    }

    private void applyVoiceSettings() {
        try {
            // Sets voice gain and environment to the fixed values 50 and 0; errors from
            // VideoManager are printed and swallowed.
            this.videoManager.setVoiceGain(50);
            this.videoManager.setVoiceEnvironment(0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (AssertionError e2) {
            ThrowableExtension.printStackTrace(e2);
        }
    }

    public boolean getStatus() {
        // True while an accompaniment is loaded, from its message until stopAccoPlayback.
        return this.accoLoaded;
    }
}
