/*
 * Lets the user edit a recorded or supplied short video before publishing it: music, volume,
 * recorded voice-over, filters and cover frame. One FastVideoEditor, built in setupEditor, drives
 * preview, audio tracks, cover frames and the final compile, and the panels reach it through the
 * VideoEditController methods. Original sound sits on audio track 0 and added music on track 1;
 * recorded voice clips go on track 1, or on track 0 when there is no original sound. exportCover
 * saves the cover frame and then calls publishVideo, which compiles the timeline, queues the
 * upload and closes the registered activities. The exported flag decides whether the activity or
 * the publish path releases the editor.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.file.FileUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.LocalVideo;
import com.quavatro.cyvozo.business.shortvideo.entity.RecordPath;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.event.SynchronizeVideoEditFilterTips;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoThumbnails;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.ActivityRegistry;
import com.quavatro.cyvozo.business.shortvideo.upload.business.UploadBusinessModel;
import com.quavatro.cyvozo.business.shortvideo.upload.callback.EventUploadCallback;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.ShortVideoUploadParamBuilder;
import com.quavatro.cyvozo.business.shortvideo.upload.helper.ShortVideoUploadHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.manager.UploadTaskQueue;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.shortvideo.upload.param.TrackUploadParam;
import com.quavatro.cyvozo.business.shortvideo.videoedit.entity.ClipInfo;
import com.quavatro.cyvozo.business.shortvideo.videoedit.filter.FilterManager;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoEditBottomView;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoEditCenterView;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoEditController;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoEditCoverPickView;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoEditVoiceView;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.VideoVoiceRecordView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.helper.AssetCopyHelper;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Hosts the edit screen and receives every callback from the cover picker, voice editor and voice
 * recorder. All editor calls go to the single videoEditor field, so the state fields below must
 * stay in step with the tracks actually set on it.
 */
@TypeMarker
public class VideoEditActivity extends CyvoZoBaseActivity implements View.OnClickListener, VideoEditCoverPickView.CoverPickCallback,
        VideoEditVoiceView.VoiceEditCallback, VideoVoiceRecordView.RecordCallback,
        VideoEditController {
    private static final String TAG = VideoEditActivity.class.getSimpleName();
    
    
    private VideoEditBottomView bottomView;
    private VideoEditCenterView centerView;
    private VideoEditCoverPickView coverPickView;
    private VideoEditVoiceView voiceEditView;
    private VideoVoiceRecordView voiceRecordView;
    private View topLayout;
    private FastVideoEditor videoEditor;
    
    /**
     * Upload request built up across the session: songid, duration, size, file list and the track
     * flags set by the volume, voice and cover callbacks.
     */
    private ShortVideoUploadParam uploadParam;
    /**
     * Recorded segments plus the cover image path; parseIntent ensures it has at least one
     * segment.
     */
    private VideoRecordActivity.RecordParam recordParam;
    /**
     * Cover position picked in the cover panel, stored unscaled and multiplied by 1000 whenever it
     * is passed to the editor.
     */
    private long coverTime;
    
    /**
     * Holds the export pipeline so onDestroy can unsubscribe it if the activity goes away
     * mid-export.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    
    /**
     * Also decides who releases the editor: while true, finish and onDestroy skip release and
     * publishVideo releases it after the compile.
     */
    private boolean exported; //已经导出了成片
    
    private ShortVideoMusicModel originMusic; // 原声
    private ShortVideoMusicModel addMusic; // 添加的配乐
    /**
     * -0.1f means no volume has been set yet; restoreVolumes treats that value as full volume 1.
     */
    private float originVolume = -0.1f; // 原声音量
    private float musicVolume = -0.1f; // 配乐音量
    /**
     * Set to 0 by applyMusic when added music is on track 1, and to 1 by applyVoice when recorded
     * voice clips are applied.
     */
    private int musicState = -1; // 配乐状态，默认未选择配乐
    private boolean volumeChanged; //音量是否变化

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before parseIntent, and setupEditor reads the
        // uploadParam and recordParam that parseIntent fills.
        super.onCreate(savedInstanceState);
        setContentView(com.quavatro.cyvozo.R.layout.short_video_edit);
        keepScreenOn();
        initViews();
        parseIntent();
        setupEditor();

        // Registration lets publishVideo close this page together with the record page through
        // finishAll.
        ActivityRegistry.getInstance().register(this);
        registerEventBus();
    }
    
    private void initViews() {
        topLayout = findViewById(R.id.top_layout);
        bottomView = (VideoEditBottomView) findViewById(R.id.bottom_controller_container);
        centerView = (VideoEditCenterView) findViewById(R.id.center_controller_container);
        coverPickView = (VideoEditCoverPickView) findViewById(R.id.cover_pick_layout);
        coverPickView.setCallback(this);
        voiceEditView = (VideoEditVoiceView) findViewById(R.id.voice_edit_layout);
        voiceEditView.setCallback(this);
        voiceRecordView = (VideoVoiceRecordView) findViewById(R.id.video_voice_record_layout);
        voiceRecordView.setCallback(this);
        
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void setupEditor() {
        bottomView.setEditView(this);
        // The editor is created here, so every method that touches videoEditor assumes onCreate
        // got this far.
        videoEditor = new FastVideoEditor(this);
        videoEditor.initFilter(FilterManager.getInstance().getFilterPaths());
        centerView.setupEditor(this, recordParam);

        // Duration is divided by 1000, the same conversion marked ms to s in onCoverReady; for a
        // 15000 result both the recorder and uploadParam get 15.
        voiceRecordView.setVideoDuration(videoEditor.getDurtion() / 1000);
        uploadParam.duration = Long.toString(videoEditor.getDurtion() / 1000);
        // 添加录制时的原声
        applyMusic(recordParam != null ? recordParam.musicModel : null, null);
    }
    
    private void parseIntent() {
        Intent intent = getIntent();
        // A serialized param from the caller takes priority; otherwise one is built from the three
        // separate string extras.
        uploadParam = (ShortVideoUploadParam) intent.getSerializableExtra("SHORT_VIDEO_UPLOAD_PARAM");
        if (null == uploadParam) {
            uploadParam = new ShortVideoUploadParamBuilder()
                    .setVideoSource(getIntent().getStringExtra("SHORT_VIDEO_RECORD_SOURCE"))
                    .setVideoFlag(getIntent().getStringExtra("SHORT_VIDEO_RECORD_FLAG"))
                    .setVideoFrom(getIntent().getStringExtra("IKLOG_VIDEO_RECORD_FROM"))
                    .build();
        }

        recordParam = (VideoRecordActivity.RecordParam) intent.getSerializableExtra("RECORD_PARAM");
        //没有录制片段时，直接编辑传入的视频
        if (recordParam == null || recordParam.paths.size() == 0) {
            String path = intent.getStringExtra("VIDEO_PATH");
            if (TextUtils.isEmpty(path)) {
                throw new RuntimeException("没有要编辑的内容");
            }
            recordParam = new VideoRecordActivity.RecordParam();
            recordParam.paths.add(new RecordPath(path, 1.0f));
            recordParam.jpgPath = path + "_.jpg";
        }

    }

    // 应用配乐
    private void applyMusic(ShortVideoMusicModel originMusic, ShortVideoMusicModel addMusic) {
        // Sets both music slots together; a null argument clears its slot. Each track is removed
        // before it is added, so calling this again replaces the music instead of stacking it.
        // Offsets are scaled by 1000, so a play_offset of 3 trims in at 3000. With no added music
        // songid is "" and musicState goes back to -1. The voice panel is rebound at the end so
        // its controls match the new state.
        this.originMusic = originMusic;
        this.addMusic = addMusic;
        if (addMusic != null) {
            uploadParam.songid = String.valueOf(addMusic.dm_music_id);
        } else {
            uploadParam.songid = "";
        }
        if (originMusic != null) {
            videoEditor.removeMusic(0);
            //原声用 track0，因为用户可添加配乐一首复制用track1
            getVideoEditor().addMusicAndTrimIn(0, originMusic.playPath, originMusic.play_offset * 1000);
        } else {
            videoEditor.removeMusic(0);
        }
        if (addMusic != null) {
            musicState = 0;
            videoEditor.removeMusic(1);
            getVideoEditor().addMusicAndTrimIn(1, addMusic.playPath, addMusic.play_offset * 1000);
        } else {
            musicState = -1;
            videoEditor.removeMusic(1);
        }

        voiceEditView.bindMusic(this.originMusic, this.addMusic, musicState, this);
    }
    
    public void showExitDialog() {
        // Exit confirmation: the left button only dismisses, and the right one resets the shared
        // filter selection before finishing.
        InkeAlertDialog dialog = new InkeAlertDialog(this);
        dialog.setCancelable(true);
        dialog.setCloseButtonVisible(false);
        dialog.setContentText(ResourceUtils.getString(R.string.video_edit_back_content_str));
        dialog.hideTitle();
        dialog.setContentSize(16f);
        dialog.setContentColor(Color.parseColor("#FF353535"));
        dialog.setLeftButtonText(ResourceUtils.getString(R.string.global_cancel));
        dialog.setLeftButtonColor(Color.parseColor("#FF04C7B7"));
        dialog.setRightButtonText(ResourceUtils.getString(R.string.confirm));
        dialog.setRightButtonColor(Color.parseColor("#FF666666"));
        dialog.setOnBtnClickListener(new InkeAlertDialog.OnBtnClickListener() {
            @Override
            public void onLeftClick(InkeAlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(InkeAlertDialog dialog) {
                dialog.dismiss();
                //重置滤镜
                FilterManager.getInstance().reset();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        // Returning false leaves every key, including back, to the dialog's default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // A failure to show the dialog is only logged, so the back press then does nothing
        // visible.
        try {
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onVideoVolumeChanged(float volume) {
        // Latches: once a volume differs from the previous value and is not 1, it stays true until
        // handleVoiceBack clears it. From the start value -0.1f, moving to 0.5 sets it, while
        // moving to 1 does not.
        if (!volumeChanged) {
            volumeChanged = volume != originVolume && volume != 1;
        }
        originVolume = volume;
        videoEditor.setVideoVolume(volume);
        // The original sound plays on both the video stream and music track 0, so both follow the
        // same slider.
        if (originMusic != null) {
            videoEditor.setMusicVolume(0, volume);
        }
    }

    @Override
    public void onMusicVolumeChanged(float volume) {
        musicVolume = volume;
        // The music slider controls track 1 whenever any music exists. With neither original nor
        // added music, recorded voice clips sit on track 0 (see applyVoice), so the slider drives
        // that track instead.
        if (addMusic == null && originMusic == null) {
            videoEditor.setMusicVolume(0, volume);
        } else {
            videoEditor.setMusicVolume(1, volume);
        }
    }

    @Override
    public void onVolumeStateChanged(boolean isOpen) {
        // The track flags object is created lazily here, in applyVoice and in onTimeChanged,
        // whichever runs first.
        if (uploadParam.trackUploadParam == null) {
            uploadParam.trackUploadParam = new TrackUploadParam();
        }
        uploadParam.trackUploadParam.is_volume = isOpen ? "1" : "0";
    }

    @Override
    public FastVideoEditor getVideoEditor() {
        return videoEditor;
    }
    
    @Override
    public View getEditContainer() {
        View parentView = findViewById(R.id.create_edit_container);
        return parentView;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the top-most panel first, in the order cover picker, voice recorder, voice
        // editor, and only shows the exit dialog when none of them is open. The method always
        // returns true for back, so the system never finishes the activity directly.
        boolean consumed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (coverPickView.getVisibility() == View.VISIBLE) {
                toggleCoverPanel(false);
                consumed = true;
            }
            if (!consumed && voiceRecordView.getVisibility() == View.VISIBLE) {
                // The recorder may consume back itself; if it does not, the recorder is closed and
                // any recorded voice is discarded.
                consumed = voiceRecordView.handleBackPressed();
            }
            if (!consumed && voiceRecordView.getVisibility() == View.VISIBLE) {
                applyVoice(false);
                toggleVoiceRecordPanel(false);
                consumed = true;
            }
            if (!consumed && voiceEditView.getVisibility() == View.VISIBLE) {
                onClose2();
                consumed = true;
            }
            if (!consumed) {
                showExitDialog();
            }
            
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    private void showMainControls() {
        topLayout.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void exportCover() {
        // Set before the async work so finish and onDestroy leave the editor alone while the
        // export and compile use it.
        exported = true;
        
        subscriptions.add(
                Observable.just(recordParam.jpgPath)
                        .map(new Func1<String, String>() {
                            @Override
                            public String call(String coverUrl) {
                                // An empty cover path falls back to a new timestamp-named file in
                                // the image directory.
                                if (TextUtils.isEmpty(coverUrl)) {
                                    coverUrl = VideoPaths.buildImagePath(new String[] {System.currentTimeMillis() + ".jpg"});
                                }
                                // If no frame comes back, nothing is written, but the path is
                                // still used for publishing. An existing file is deleted first so
                                // the saved bitmap replaces it, and it is recycled once written.
                                Bitmap bitmap = videoEditor.getImageAtTime(coverTime * 1000, true);
                                if (bitmap != null) {
                                    FileUtils.deleteFile(new File(coverUrl));
                                    BitmapUtils.saveBitmap(new File(coverUrl), bitmap);
                                    bitmap.recycle();
                                }
                                
                                // Sets the in and out points to the whole timeline, 0 to
                                // getDurtion, before compiling.
                                videoEditor.setInAndOut(0, videoEditor.getDurtion());
                                // Storing the resolved path means a second export reuses the same
                                // file name.
                                recordParam.jpgPath = coverUrl;
                                return coverUrl;
                            }
                        })
                        .observeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                onCoverReady(s);
                            }
                            
                            public void onCoverReady(String coverUrl) {
                                // Width and height are read from the first record segment and stay
                                // 0 if it cannot be parsed or reports non-positive sizes.
                                String path = null;
                                if (recordParam.paths.size() > 0) {
                                    path = recordParam.paths.get(0).path;
                                }
                                long duration = videoEditor.getDurtion() / 1000L;  //ms to s
                                int width = 0;
                                int height = 0;

                                LocalVideo m3u8info;
                                try{
                                    m3u8info = VideoThumbnails.parseLocalVideo(path);
                                    if (m3u8info != null && m3u8info.getWidth() > 0 && m3u8info.getHeight() > 0) {
                                        width = (int) m3u8info.getWidth();
                                        height = (int) m3u8info.getHeight();
                                    }
                                }catch(Exception e){
                                    ThrowableExtension.printStackTrace(e);
                                }
                                // the edited timeline is compiled to a new file and published with this cover
                                publishVideo(new VideoPublishParam(VideoPaths.buildVideoPath(), coverUrl, "", addMusic,
                                        coverTime, width, height, duration));
                            }
                            
                        })
        );
        
    }
    
    /**
     * On the main thread: the timeline is compiled to param.videoUrl as VideoClipActivity compiles
     * its own, then the video and its cover go to the upload queue (the hall's short video tab shows
     * the progress on UploadEvent) and the record and edit pages close.
     */
    private void publishVideo(final VideoPublishParam param) {
        // The compile listener and the compile call both run inside one scheduled main-thread
        // action, so the listener is in place before compiling starts.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                videoEditor.setCompileProgressListener(new FastVideoEditor.CompileListener() {
                    @Override
                    public void onCompileProgress(int progress) {
                    }

                    @Override
                    public void onCompileFinished() {
                        // The file list is rebuilt from scratch with the video first and the cover
                        // second, so a retry after a failure does not add duplicate entries.
                        uploadParam.entityList = new ArrayList<>();
                        uploadParam.entityList.add(uploadFile(param.videoUrl, "mp4"));
                        uploadParam.entityList.add(uploadFile(param.jpgPath, "cover"));
                        uploadParam.width = param.width;
                        uploadParam.height = param.height;
                        uploadParam.duration = String.valueOf(param.duration);
                        UploadTaskQueue.getInstance().addTask(new UploadBusinessModel(uploadParam, new EventUploadCallback()));
                        // Because exported is true at this point, this is the only place on the
                        // success path where the editor is released.
                        videoEditor.release();
                        ActivityRegistry.getInstance().finishAll();
                    }

                    @Override
                    public void onCompileFailed() {
                        // Clearing exported hands release back to finish and onDestroy, and the
                        // user can press export again.
                        exported = false;
                        ToastUtils.show(ResourceUtils.getString(R.string.send_shortvideo_fail));
                    }
                });
                // Compiles to the new file path with the fixed arguments 8000000 and true.
                videoEditor.complie(param.videoUrl, 8000000, true);
            }
        });
    }

    /** A file of the upload, as RoomRecordShareView lists its own. */
    private static ShortVideoUploadFileEntity uploadFile(String path, String type) {
        // File.length returns 0 for a missing file, so a cover that was never written yields a
        // length of 0.
        File file = new File(path);
        ShortVideoUploadFileEntity entity = new ShortVideoUploadFileEntity();
        entity.filePath = path;
        entity.type = type;
        entity.length = file.length();
        ShortVideoUploadHelper.fillFileChecksums(entity, file);
        return entity;
    }

    @Override
    public void openMusicPicker() {
        // The picker gets a length in whole units of the center view's length divided by 1000, or
        // 15 when that length is 0; for 30000 it gets 30.
        ShortVideoNavigator.openMusicPicker(this,
                recordParam.jpgPath,
                addMusic,
                false,
                "MUSIC_PAGE_FROM_EDIT",
                centerView.getVideoLength() == 0 ? 15 : (int) centerView.getVideoLength() / 1000
        );
    }

    @Override
    public void downloadAudioAssets() {
        // The record panel opens at once, while the four reverb sample files are copied into the
        // voice directory on an io worker in the background.
        toggleVoiceRecordPanel(true);
        Schedulers.io().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                String voiceDir = VideoPaths.getVoiceDir();
                AssetCopyHelper.copyAsset("01 Large Plate.wav", voiceDir + "01 Large Plate.wav");
                AssetCopyHelper.copyAsset("04 Vocal Plate.wav", voiceDir + "04 Vocal Plate.wav");
                AssetCopyHelper.copyAsset("06 Snare Plate.wav", voiceDir + "06 Snare Plate.wav");
                AssetCopyHelper.copyAsset("L960-Fat Plate.wav", voiceDir + "L960-Fat Plate.wav");
            }
        });
    }

    @Override
    public void showVoicePanel() {
        toggleVoicePanel(true);
    }
    
    @Override
    public void showCoverPanel() {
        toggleCoverPanel(true);
    }

    private void toggleCoverPanel(final boolean showOrHide) {
        final View coverPanel = coverPickView;
        if (showOrHide) {
            // Showing again while the panel is already visible does nothing, so listeners and
            // animations are never doubled.
            if (coverPanel.getVisibility() != View.VISIBLE) {
                bottomView.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                
                // Heights are 0 until layout, so the animations are built in a one-shot global
                // layout listener that removes itself on its first call.
                coverPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        coverPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The panel starts one full height below its resting place and slides up
                        // to 0 over 300 ms. Only when it arrives does the preview jump to the
                        // stored cover time and the picker get the editor.
                        coverPanel.setTranslationY(coverPanel.getHeight());
                        ObjectAnimator coverPickAnim = ObjectAnimator.ofFloat(coverPickView,
                                "translationY",
                                coverPickView.getMeasuredHeight() * 1.0f,
                                0);
                        coverPickAnim.setDuration(300);
                        coverPickAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                videoEditor.previewVideoCover(coverTime * 1000);
                                bindCoverPicker();
                            }
                        });

                        coverPickAnim.start();
                        
                        // The center view shrinks to fit above the panel with a 32 dp gap. With a
                        // center height of 1600, a panel of 400 and 32 dp = 96 px, the scale is
                        // (1600-400-96)/1600 = 0.69 and the shift is -400/2 = -200. The shift uses
                        // integer division, so an odd height of 401 also gives -200.
                        float scaleY = (centerView.getHeight() - coverPickView.getHeight() - DensityUtils.dpToPx(getApplicationContext(), 32f)) * 1.0f / centerView.getHeight();
                        float translateY = -coverPickView.getHeight() / 2;
                        
                        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, scaleY);
                        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY);
                        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("translationY", 0f, translateY);
                        ObjectAnimator centerAnim = ObjectAnimator.ofPropertyValuesHolder(centerView, pvhX, pvhY, pvhZ);
                        centerAnim.setDuration(300);
                        centerAnim.start();
                    }
                });

                coverPanel.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding reverses the same numbers, read again from the current heights. Controls come
            // back and the picker is cleared only after the slide-out ends.
            ObjectAnimator coverPickAnim = ObjectAnimator.ofFloat(coverPickView,
                    "translationY",
                    0, coverPickView.getMeasuredHeight() * 1.0f);
            coverPickAnim.setDuration(300);
            coverPickAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    coverPickView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    unbindCoverPicker();
                }
            });
            coverPickAnim.start();
            
            float scaleY = (centerView.getHeight() - coverPickView.getHeight() - DensityUtils.dpToPx(this.getApplicationContext(), 32f)) * 1.0f / centerView.getHeight();
            float translateY = -coverPickView.getHeight() / 2;

            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleY, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1f);
            PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("translationY", translateY, 0f);
            ObjectAnimator centerAnim = ObjectAnimator.ofPropertyValuesHolder(centerView, pvhX, pvhY, pvhZ);
            centerAnim.setDuration(300);
            centerAnim.start();

            // Leaves cover preview mode and sets video volume to 1 right away, without waiting for
            // the animation.
            videoEditor.previewVideoCover(-1);
            videoEditor.setVideoVolume(1);
        }
    }

    private void bindCoverPicker() {
        coverPickView.setVideoEditor(videoEditor);
    }
    
    private void unbindCoverPicker() {
        coverPickView.clearCover();
    }

    private void toggleVoicePanel(final boolean showOrHide) {
        final View oldFunctionPanel = centerView;
        final VideoEditVoiceView newFunctionPanel = voiceEditView;
        if (showOrHide) {
            // Same measure-then-animate pattern as the cover panel. The panel is bound to the
            // current music state before it becomes visible, so it opens with the right controls.
            if (newFunctionPanel.getVisibility() != View.VISIBLE) {
                hideMainControls();
                
                newFunctionPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        newFunctionPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        newFunctionPanel.setTranslationY(newFunctionPanel.getHeight());
                        ObjectAnimator coverPickAnim = ObjectAnimator.ofFloat(newFunctionPanel,
                                "translationY",
                                newFunctionPanel.getMeasuredHeight() * 1.0f,
                                0
                        );
                        coverPickAnim.setDuration(300);
                        coverPickAnim.start();
                        
                        
                        float scaleY = (oldFunctionPanel.getHeight() - newFunctionPanel.getHeight() - DensityUtils.dpToPx(getApplicationContext(), 32f)) * 1.0f / oldFunctionPanel.getHeight();
                        float translateY = -newFunctionPanel.getHeight() / 2;
                        
                        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, scaleY);
                        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY);
                        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("translationY", 0f, translateY);
                        ObjectAnimator centerAnim = ObjectAnimator.ofPropertyValuesHolder(oldFunctionPanel, pvhX, pvhY, pvhZ);
                        centerAnim.setDuration(300);
                        centerAnim.start();
                    }
                });
                
                newFunctionPanel.bindMusic(originMusic, addMusic, musicState, this);
                newFunctionPanel.setVisibility(View.VISIBLE);
            }
        } else {
            // When hiding, the main controls come back only after the panel has slid out and been
            // set to GONE.
            ObjectAnimator voicePanelAnim = ObjectAnimator.ofFloat(newFunctionPanel,
                    "translationY",
                    0,
                    newFunctionPanel.getMeasuredHeight() * 1.0f
            );
            voicePanelAnim.setDuration(300);
            voicePanelAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    newFunctionPanel.setVisibility(View.GONE);
                    showMainControls();
                }
            });
            voicePanelAnim.start();
            
            
            float scaleY = (oldFunctionPanel.getHeight() - newFunctionPanel.getHeight() - DensityUtils.dpToPx(this.getApplicationContext(), 32f)) * 1.0f / oldFunctionPanel.getHeight();
            float translateY = -newFunctionPanel.getHeight() / 2;
    
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleY, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1f);
            PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("translationY", translateY, 0f);
            ObjectAnimator centerAnim = ObjectAnimator.ofPropertyValuesHolder(oldFunctionPanel, pvhX, pvhY, pvhZ);
            centerAnim.setDuration(300);
            centerAnim.start();
        }
    }

    private void toggleVoiceRecordPanel(boolean showOrHide) {
        if (showOrHide) {
            // The two panels switch in sequence: the voice editor slides down over 200 ms, and
            // only at its end does the recorder become visible and slide up. Playback restarts
            // from 0 muted so recording can run over the picture.
            ObjectAnimator newPanelAnim = ObjectAnimator.ofFloat(voiceEditView, "translationY", 0, voiceEditView.getMeasuredHeight() * 1.0f);
            newPanelAnim.setDuration(200);
            newPanelAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    voiceEditView.setVisibility(View.GONE);

                    voiceRecordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            voiceRecordView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ObjectAnimator currentAnim = ObjectAnimator.ofFloat(voiceRecordView,
                                    "translationY",
                                    voiceRecordView.getMeasuredHeight() * 1.0f,
                                    0
                            );
                            currentAnim.setDuration(300);
                            currentAnim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // The effect guide is shown only after the recorder has fully
                                    // slid in.
                                    voiceRecordView.showVoiceEffectGuide();
                                }
                            });
                            currentAnim.start();
                        }
                    });

                    voiceRecordView.setVisibility(View.VISIBLE);
                    videoEditor.seekAndPlay(0, false);
                    // 关闭声音
                    muteAllTracks();
                }
            });
            newPanelAnim.start();

        } else {
            // Closing runs the reverse order. Playback restarts from 0 and restoreVolumes brings
            // back the saved slider values.
            ObjectAnimator currentAnim = ObjectAnimator.ofFloat(voiceRecordView,
                    "translationY",
                    0,
                    voiceRecordView.getMeasuredHeight() * 1.0f
            );
            currentAnim.setDuration(300);
            currentAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    voiceRecordView.setVisibility(View.GONE);

                    voiceEditView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            voiceEditView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ObjectAnimator newPanelAnim = ObjectAnimator.ofFloat(voiceEditView, "translationY", voiceEditView.getMeasuredHeight() * 1.0f, 0);
                            newPanelAnim.setDuration(300);
                            newPanelAnim.start();
                        }
                    });

                    voiceEditView.setVisibility(View.VISIBLE);
                    videoEditor.seekAndPlay(0, true);
                    // 恢复音量
                    restoreVolumes();
                }
            });
            currentAnim.start();
        }

    }
    
    private void muteAllTracks() {
        // Only the editor is muted; the saved volume fields are kept so restoreVolumes can bring
        // them back.
        videoEditor.setVideoVolume(0f); // org music
        videoEditor.setMusicVolume(0, 0f);
        videoEditor.setMusicVolume(1, 0f);
    }
    
    private void restoreVolumes() {
        // Routed through the slider handlers so track routing and the volumeChanged latch apply as
        // for a user change, with the -0.1f unset value mapped to 1.
        onVideoVolumeChanged(originVolume == -0.1f ? 1 : originVolume); // org music
        onMusicVolumeChanged(musicVolume == -0.1f ? 1 : musicVolume);
    }
    
    private void hideMainControls() {
        topLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void handleVoiceBack(final boolean isBack) {
        // With no music chosen and no volume change there is nothing to lose, so back just closes
        // the panel. Otherwise volumeChanged is cleared before the prompt is shown, even if the
        // user then cancels.
        if (musicState == -1 && !volumeChanged) {
            if (isBack) {
                toggleVoicePanel(false);
            }
        } else {
            volumeChanged = false;
            TipDialogs.showAlertTipDefault(this, "", "是否放弃配乐？", ResourceUtils.getString(R.string.issue_dialog_give_up), ResourceUtils.getString(R.string.global_cancel), new InkeAlertDialog.OnBtnClickListener() {
                @Override
                public void onLeftClick(InkeAlertDialog dialog) {
                    dialog.dismiss();
                    // Giving up resets both volumes to 1 and the sliders to 50, drops the added
                    // music but keeps the original sound, removes recorded voice and reapplies the
                    // volumes.
                    musicState = -1;
                    originVolume = 1;
                    musicVolume = 1;
                    voiceEditView.setVolumes(50, 50);
                    applyMusic(originMusic, null);
                    applyVoice(false);
                    restoreVolumes();
                    if (isBack) {
                        toggleVoicePanel(false);
                    }
                }

                @Override
                public void onRightClick(InkeAlertDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * 应用或撤销录制的配音
     */
    public void applyVoice(boolean apply) {
        // Voice clips share a track with music: track 1 when original sound exists, otherwise
        // track 0. The track is emptied first, so calling with false removes any earlier voice.
        int trackIndex = originMusic != null ? 1 : 0;
        videoEditor.removeMusic(trackIndex);

        List<ClipInfo> voices = apply ? voiceRecordView.getVoices() : Collections.<ClipInfo>emptyList();
        // applyMusic must run before the clips are added, because it removes tracks 0 and 1 and
        // would wipe them. It also drops the added music, so voice and added music never play
        // together.
        if (apply && voices.size() > 0) {
            // 用户设置了语音，移除行的配乐，此时原声有效
            applyMusic(originMusic, null);
        }

        for (ClipInfo voice : voices) {
            // Each clip goes in at its own start time, so several clips can sit on one track.
            videoEditor.addMusicAndTrimIn(trackIndex, voice.path, voice.startTime);
        }
        
        if (apply && voices.size() > 0) {
            musicState = 1;
        } else {
            // With apply false, or with no recorded clips, the previous music is put back on the
            // tracks, which replaces the track emptied above.
            applyMusic(originMusic, addMusic);
        }
        
        voiceEditView.bindMusic(originMusic, addMusic, musicState, this);
        videoEditor.play();
        if (uploadParam.trackUploadParam == null) {
            uploadParam.trackUploadParam = new TrackUploadParam();
        }
        // is_tape reports "1" only while recorded voice is applied.
        uploadParam.trackUploadParam.is_tape = (musicState == 1) ? "1" : "0";
    }

    @Override
    public void finish() {
        super.finish();
        // The editor is released here only when no export owns it; the null check covers a finish
        // that happens before setupEditor has run.
        if (!exported && videoEditor != null) {
            videoEditor.release();
        }
        // 关闭动画
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After an export the center view's window is reset when the page returns to the
        // foreground.
        if (exported) {
            centerView.resetWindow();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Preview plays in the foreground and stops in both onPause and onStop.
        videoEditor.play();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        videoEditor.stop();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        videoEditor.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // Releases only if no export holds the editor, then drops pending handler messages and
        // unsubscribes the export pipeline.
        if (!exported) {
            videoEditor.release();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        bottomView.dismissFilterPopup();
        coverPickView.clearCover();
    }
    
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with result code 4 and a music extra is handled. The new music
        // replaces the added slot, the original sound is kept and the volumes are reapplied.
        if (3 == requestCode && 4 == resultCode) {
            if (data != null && data.hasExtra("MUSIC_RESULT_ENTITY")) {
                ShortVideoMusicModel music = (ShortVideoMusicModel) data.getSerializableExtra("MUSIC_RESULT_ENTITY");
                applyMusic(originMusic, music);
                restoreVolumes();
            }
        }
    }

    @Override
    public void onTimeChanged(long time) {
        if (uploadParam.trackUploadParam == null) {
            uploadParam.trackUploadParam = new TrackUploadParam();
        }
        // Any move of the cover slider marks is_cover, and the stored time is what exportCover
        // later grabs.
        uploadParam.trackUploadParam.is_cover = "1";
        videoEditor.previewVideoCover(time * 1000);
        coverTime = time;
    }
    
    @Override
    public void onConfirm2() {
        toggleCoverPanel(false);
    }


    @Override
    public void onClose3() {
        toggleCoverPanel(false);
    }

    @Override
    public void onConfirm() {
        toggleVoicePanel(false);
    }

    @Override
    public void onClose2() {
        handleVoiceBack(true);
    }

    @Override
    public void onComplete() {
        applyVoice(true);
        toggleVoiceRecordPanel(false);
    }

    @Override
    public void onClose() {
        applyVoice(false);
        toggleVoiceRecordPanel(false);
    }

    @Override
    public FastVideoEditor getPlayer() {
        return videoEditor;
    }

    /**
     * 视频发布参数
     */
    public static class VideoPublishParam implements Serializable {
        /**
         * Carries what publishVideo needs: the target video path, the cover path, the size and the
         * duration. exportCover passes an empty webp path and the cover time as webpCoverTime.
         */
        public ShortVideoMusicModel musicModel; // 音乐模型
        public String videoUrl; // 视频路径
        public String jpgPath; // JPG封面
        public String webpCoverPath; // WEBP封面
        public long webpCoverTime; // WEBP封面时间
        public int width; // 视频宽度
        public int height; // 视频高度
        public long duration; // 视频时长

        /**
         * Stores each argument unchanged.
         */
        public VideoPublishParam(String videoUrl, String jpgPath, String webpPath, ShortVideoMusicModel musicModel,
                                 long webpCoverTime, int width, int height, long duration) {
            this.videoUrl = videoUrl;
            this.jpgPath = jpgPath;
            this.webpCoverPath = webpPath;
            this.webpCoverTime = webpCoverTime;
            this.musicModel = musicModel;
            this.width = width;
            this.height = height;
            this.duration = duration;
        }

    }

    private void registerEventBus() {
        // Registers only when not already registered, so a repeated call adds no second
        // subscription; the unregister below is guarded the same way.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread by EventBus naming convention; shows the name of the currently
     * selected filter as a tip.
     */
    public void onEventMainThread(SynchronizeVideoEditFilterTips event){
        centerView.showTip(FilterManager.getInstance().getSelectedFilterName());
    }
    
    
    @Override
    public void onClick(View v) {
        // Clicks go through RoomVisitorAspect.aroundOnClick, which gets a closure holding this,
        // the view and the join point built from the static part. handleClick holds the actual
        // click handling.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
        Object[] methodParameters = {this, v, point};
        roomVisitorAspect.aroundOnClick(new VideoEditClickClosure(methodParameters).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(VideoEditActivity putThis, View v, JoinPoint point) {
        switch (v.getId()) {
            // Only the back button is handled; other ids fall through with no effect.
            case R.id.back:
                putThis.showExitDialog();
                break;

            default:
                break;
        }
    }
    /**
     * Built once by the static initializer when the class loads, so onClick always has a static
     * part to pass to Factory.makeJP.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("VideoEditActivity.java", VideoEditActivity.class);
        // Describes onClick as a public void method taking one View named v; the closure and
        // aspect use this description for the click.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoEditActivity", "android.view.View", "v", "", "void"), 817);
    }
    static {
        initJoinPoints();
    }


}
