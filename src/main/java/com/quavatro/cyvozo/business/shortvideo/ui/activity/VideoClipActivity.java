/*
 * Lets the user trim one local video and pick a playback speed, then hands the result on to the
 * edit screen. onCreate wires the views, takes the first video path from the intent and starts a
 * FastVideoEditor on the live window; once the window is laid out the timeline is bound, and it
 * then decides whether a speed change is allowed. Clicks pass through RoomVisitorAspect, wrapped
 * in a VideoClipClickClosure, to handleClick, whose next-step case runs submitVideo. There an
 * untrimmed video is copied and a trimmed one compiled, and both paths open the edit screen with
 * an is_cut flag. The editor is rebuilt after onRestart and released on submit or destroy.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.file.FileUtils2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.business.shortvideo.dialog.SVLoadingDialog;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.view.SpeedyLayout;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.ShortVideoUploadParamBuilder;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.shortvideo.upload.param.TrackUploadParam;
import com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline.VideoEditLineView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;
import com.meicam.sdk.NvsLiveWindow;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Description:短视频剪辑页面
 */

public class VideoClipActivity extends CyvoZoBaseActivity implements View.OnClickListener, VideoEvent.VideoRotationChangedEventListener {

    //onClick 的切点，点击交由访客切面处理
    private static JoinPoint.StaticPart onClickJoinPoint;

    private String showTitle;
    private String inputVideoPath;//视频输入路径
    private String outputPath;//视频输出路径
    private SVLoadingDialog loadingDialog;
    private int startOffset;
    private int endOffset;

    private NvsLiveWindow liveWindow;
    private VideoEditLineView timeLineView;

    private SpeedyLayout speedyLayout;

    /**
     * Set by onRestart and cleared by the next onResume, which is how onResume tells a return from
     * the background apart from the first start.
     */
    private boolean restarted;

    private FastVideoEditor videoEditor = null;
    /**
     * Holds the delayed applyTrim task and the copy pipeline of submitVideo; onDestroy
     * unsubscribes it, cancelling whichever is still pending.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    static {
        initJoinPoints();
    }

    /**
     * Builds the static part once per class load; it describes execution of onClick(View), and
     * onClick pairs it with each click's target and view.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("VideoClipActivity.java", VideoClipActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoClipActivity", "android.view.View", "v", "",
                "void"), 185);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip);
        // Order matters: startEditor needs the views from initViews and the input path from
        // parseIntent.
        initViews();
        parseIntent();
        startEditor();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old editor is released before startEditor creates a new one, so this activity never
        // holds both at once.
        if (restarted) {
            restarted = false;
            if (videoEditor != null) {
                videoEditor.release();
                videoEditor = null;
            }
            // startEditor also adds a layout listener, which binds again only if another layout
            // pass happens, and schedules applyTrim again after 300 ms.
            startEditor();
            // The window is laid out already, so the timeline takes the new editor now.
            timeLineView.bindEditor(videoEditor, startOffset, endOffset, 9);
        }
        timeLineView.setPaused(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timeLineView.setPaused(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (videoEditor != null) {
            videoEditor.release();
            videoEditor = null;
        }
    }

    private void initViews() {
        liveWindow = (NvsLiveWindow) findViewById(R.id.video_textureView);
        timeLineView = (VideoEditLineView) findViewById(R.id.time_line_core_view);
        speedyLayout = (SpeedyLayout) findViewById(R.id.speedyLayout);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.next_step_img).setOnClickListener(this);
        loadingDialog = SVLoadingDialog.create(this, "正在合成");
        // The dialog can't be dismissed by touch or back, so the user stays blocked until a copy
        // or compile callback dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // 1.0 matches the speed startEditor gives the editor; checkedSpeedId records the initial
        // button so that a rejected change can be undone.
        currentSpeed = 1.0f;
        checkedSpeedId = speedyLayout.getCheckedRadioButtonId();
        speedyLayout.setOutOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The new speed is applied only if the timeline says the trimmed length still
                // fits; otherwise the group is checked back to the last accepted button.
                float micSpeed = speedyLayout.getMicSpeed();
                //判断时间长度是否可以
                if (timeLineView.canTrimLength(micSpeed, currentSpeed)) {
                    if (videoEditor != null) {
                        videoEditor.setSpeed(micSpeed);
                    }
                    timeLineView.setSpeed(micSpeed);
                    timeLineView.refresh();
                    checkedSpeedId = checkedId;
                    currentSpeed = micSpeed;
                } else {
                    // Example: a rejected switch to 2.0 shows the six-second message, 3.0 shows
                    // the nine-second one, and any other speed shows a generic too-short message.
                    if (micSpeed == 2.0f) {
                        ToastUtils.showToast("视频需要大于6s");
                    } else if (micSpeed == 3.0f) {
                        ToastUtils.showToast("视频需要大于9s");
                    } else {
                        ToastUtils.showToast("视频长度不足，无法切换");
                    }
                    group.check(checkedSpeedId);
                }
            }
        });
    }

    private int checkedSpeedId;
    private float currentSpeed;

    private void parseIntent() {
        Intent intent = getIntent();
        // The activity finishes unless the extra input_video holds a CommonShowParam with at least
        // one video; when there are several videos, only the first local path is used.
        if (intent != null && intent.getParcelableExtra("input_video") != null) {
            CommonShowParam showParam = intent.getParcelableExtra("input_video");
            if (showParam.videos != null && !showParam.videos.isEmpty()) {
                showTitle = showParam.title;
                inputVideoPath = showParam.videos.get(0).localVideo.getPath();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void startEditor() {
        videoEditor = new FastVideoEditor(this);
        videoEditor.addVideoAndSeepd(inputVideoPath, 1.0f);
        videoEditor.initWithLiveWindow(liveWindow);
        liveWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first means the bind happens once, on the first layout after the
                // listener is added.
                liveWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                timeLineView.bindEditor(videoEditor, startOffset, endOffset, 9);
            }
        });
        subscriptions.add(AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                timeLineView.applyTrim();
            }
        }, 300, TimeUnit.MILLISECONDS));
    }

    @Override
    public void OnVideoRotationChangedDegree(int degrees) {

    }

    /**
     * Static so that the closure can call it with the activity passed in; ids other than back and
     * next step are ignored.
     */
    static final void handleClick(VideoClipActivity activity, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.title_back:
                activity.finish();
                break;
            case R.id.next_step_img:
                activity.submitVideo();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A join point is built for each click; the click body runs only when
        // RoomVisitorAspect.checkAuthorization runs the closure, which calls handleClick with this
        // activity, the view and the join point.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] state = {this, v, point};
        aspect.checkAuthorization(new VideoClipClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    private void submitVideo() {
        // Proceeds only when ClickUtils.isFastClick returns false for the next-step button; a tap
        // it flags is ignored.
        if (!ClickUtils.isFastClick(findViewById(R.id.next_step_img))) {
            final ShortVideoUploadParamBuilder uploadParamBuilder = new ShortVideoUploadParamBuilder().setVideoSource(outputPath).setVideoFrom("3");
            outputPath = VideoPaths.buildVideoPath();
            loadingDialog.showIfAlive();
            // With no trim change, the input file is copied as it is instead of compiled, and the
            // editor is released straight away.
            if (!timeLineView.hasTrimChanged()) {
                videoEditor.release();
                videoEditor = null;
                subscriptions.add(Observable.just(inputVideoPath).doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        copyOutput(s);
                    }

                    public void copyOutput(String path) {
                        // Copying is skipped when the paths match; on IOException the trace is
                        // printed and the chain still goes on to upload.
                        if (!TextUtils.equals(path, outputPath)) {
                            try {
                                FileUtils2.copyFile(new File(path), new File(outputPath));
                            } catch (IOException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        upload(s);
                    }

                    public void upload(String path) {
                        // Runs on the main thread after the copy; it navigates with outputPath,
                        // not the emitted path, and marks is_cut as 0.
                        loadingDialog.dismissIfAlive();
                        ShortVideoUploadParam uploadParam = uploadParamBuilder.build();
                        if (uploadParam.trackUploadParam == null) {
                            uploadParam.trackUploadParam = new TrackUploadParam();
                        }
                        uploadParam.trackUploadParam.is_cut = "0";
                        ShortVideoNavigator.openVideoEditFromFile(VideoClipActivity.this, outputPath, uploadParam);
                    }
                }));
            } else {
                videoEditor.setCompileProgressListener(new FastVideoEditor.CompileListener() {
                    @Override
                    public void onCompileProgress(int progress) {
                        // Example: progress 42 shows the text 正在合成42%.
                        loadingDialog.showLoading("正在合成" + progress + "%");
                    }

                    @Override
                    public void onCompileFinished() {
                        loadingDialog.dismissIfAlive();
                        // Release and navigation are posted to a main-thread worker; is_cut is
                        // read again from hasTrimChanged, giving 1 or 0.
                        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                            @Override
                            public void call() {
                                videoEditor.release();
                                videoEditor = null;
                                ShortVideoUploadParam uploadParam = uploadParamBuilder.build();
                                if (uploadParam.trackUploadParam == null) {
                                    uploadParam.trackUploadParam = new TrackUploadParam();
                                }
                                uploadParam.trackUploadParam.is_cut = timeLineView.hasTrimChanged() ? "1" : "0";
                                ShortVideoNavigator.openVideoEditFromFile(VideoClipActivity.this, outputPath, uploadParam);
                            }
                        });

                    }

                    @Override
                    public void onCompileFailed() {
                        // The editor is kept on failure, so a later tap can compile again.
                        loadingDialog.dismissIfAlive();
                        ToastUtils.showToast("裁剪失败");
                    }
                });
                videoEditor.complie(outputPath, 8000000, true);
            }
        }
    }
}
