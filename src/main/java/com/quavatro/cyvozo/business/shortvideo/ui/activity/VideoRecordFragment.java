/*
 * Records a short video as a list of segments. Four things drive onRecordStart and onRecordStop:
 * the record button's start and stop callbacks, the count-down's finish, onPause, and a 100 ms
 * tick that reaches the segment's end. Those two methods start and stop VideoManager recording and
 * the music. They keep three pieces of state in step: the segments list, the parallel
 * segmentDurations list and their sum recordedDuration, which also goes to the presenter through
 * seek. The presenter's recording flag gates clicks, back presses and the tick, and updateViews
 * redraws the buttons and time after each change.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.storage.FileUtils2;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.shortvideo.dialog.IncomeGuideDialog;
import com.quavatro.cyvozo.business.shortvideo.entity.RecordPath;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.model.MusicCallbacks;
import com.quavatro.cyvozo.business.shortvideo.presenter.RecordPresenter;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.ShortVideoExitConfirmDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.VideoCountDownPopupWindow;
import com.quavatro.cyvozo.business.shortvideo.ui.view.SpeedyLayout;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.ShortVideoUploadParamBuilder;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.shortvideo.widget.RoundProgressFrameLayout;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.meelivevideo.VideoManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The camera tab of the record page. A hold (or a tap) on the record button records one segment
 * at the chosen speed into its own file; segments add up to the maximum duration from the feed
 * config. Done hands the segments, the chosen music and the upload param to the edit page.
 */
public class VideoRecordFragment extends Fragment implements View.OnClickListener, Handler.Callback,
        RoundProgressFrameLayout.ActionListener, SurfaceHolder.Callback {

    /**
     * Describes onClick for the join points built in onClick; it is set once, in the static block.
     */
    private static JoinPoint.StaticPart clickStaticPart;

    /**
     * Used when the feed config names no video duration, in milliseconds.
     */
    private static final long DEFAULT_MAX_DURATION = 15 * 1000L;
    /**
     * This tick message refreshes the running time and is sent every 100 ms while a segment
     * records.
     */
    private static final int MSG_TICK = 1;
    private static final long TICK_INTERVAL = 100L;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("VideoRecordFragment.java", VideoRecordFragment.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordFragment", "android.view.View", "v",
                "", "void"), 120);
    }

    private MusicCallbacks.Listener viewContainer;
    private RecordPresenter presenter;
    private VideoManager videoManager;
    private Handler handler;

    private SurfaceView previewView;
    private RoundProgressFrameLayout recordButton;
    private SpeedyLayout speedLayout;
    private TextView timeText;
    private TextView deleteButton;
    private TextView finishButton;
    private TextView musicButton;

    /**
     * Holds the files of the kept segments in recording order. Each entry's length sits at the
     * same index in segmentDurations, and recordedDuration is the sum of those lengths.
     */
    private final List<RecordPath> segments = new ArrayList<>();
    private final List<Long> segmentDurations = new ArrayList<>();
    private long recordedDuration;
    private long maxDuration = DEFAULT_MAX_DURATION;
    /**
     * Where the running segment ends by itself: the count-down's mark, else the maximum.
     */
    private long segmentEnd = DEFAULT_MAX_DURATION;
    /**
     * The uptimeMillis at which the running segment began; the tick and onRecordStop both measure
     * from it.
     */
    private long segmentStart;
    /**
     * The file and speed of the running segment are fixed in onRecordStart and stored with it on
     * stop.
     */
    private String segmentPath;
    private float segmentSpeed = 1.0f;

    public void setViewContainer(MusicCallbacks.Listener container) {
        this.viewContainer = container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is built here on the main thread, so ticks run on the main thread and may
        // touch views.
        handler = new Handler(this);
        presenter = new RecordPresenter();
        videoManager = new VideoManager(getContext());
        RecordResourceManager resources = RecordResourceManager.getInstance();
        // The config gives seconds: a video_duration of 30 makes maxDuration 30000 ms. A missing
        // config, or a value of 0 or less, keeps 15000.
        if (resources.config != null && resources.config.video_duration > 0) {
            maxDuration = resources.config.video_duration * 1000L;
        }
        // segmentEnd follows the configured maximum, not the default, until a count-down sets a
        // mark.
        segmentEnd = maxDuration;

        previewView = (SurfaceView) view.findViewById(R.id.record_preview);
        previewView.getHolder().addCallback(this);
        recordButton = (RoundProgressFrameLayout) view.findViewById(R.id.record_button);
        recordButton.setActionListener(this);
        speedLayout = (SpeedyLayout) view.findViewById(R.id.record_speed_layout);
        timeText = (TextView) view.findViewById(R.id.record_time_txt);
        deleteButton = (TextView) view.findViewById(R.id.btn_record_delete);
        finishButton = (TextView) view.findViewById(R.id.btn_record_finish);
        musicButton = (TextView) view.findViewById(R.id.btn_record_music);
        deleteButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        view.findViewById(R.id.btn_record_close).setOnClickListener(this);
        view.findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_record_count_down).setOnClickListener(this);
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends a running segment, so its file is kept.
        if (presenter != null && presenter.isRecording()) {
            recordButton.stopRecording();
            onRecordStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping a pending tick keeps handleMessage from running against views of the destroyed
        // layout.
        handler.removeMessages(MSG_TICK);
        videoManager.stopMusic();
        videoManager.stopPreview();
        videoManager.destroySurfaceView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The engine draws the preview into the holder's surface at the preview view's current
        // size; surfaceChanged passes on later sizes.
        videoManager.init_view(holder.getSurface(), previewView.getWidth(), previewView.getHeight(), true);
        videoManager.startPreview(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        videoManager.setNewScWH(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        videoManager.stopPreview();
    }

    /**
     * Static and given the fragment explicitly because it is reached through
     * VideoRecordFragmentClickClosure. Clicks while a segment records are ignored.
     */
    static final void handleClick(VideoRecordFragment fragment, View v, JoinPoint point) {
        if (fragment.presenter.isRecording()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_record_close:
                // With segments kept, this opens the exit dialog, which clears or leaves on its
                // own. With none, it returns false and the page closes right here.
                fragment.handleBackPress();
                if (fragment.segments.isEmpty()) {
                    fragment.exit();
                }
                break;
            case R.id.btn_switch_camera:
                fragment.videoManager.switchCameraFacing();
                break;
            case R.id.btn_record_music:
                ShortVideoMusicModel music = fragment.presenter.getMusic();
                ShortVideoNavigator.openMusicPickerFromFragment(fragment, null, music, false, "record");
                break;
            case R.id.btn_record_delete:
                fragment.deleteLastSegment();
                break;
            case R.id.btn_record_finish:
                fragment.finishRecord();
                break;
            case R.id.btn_record_count_down:
                fragment.showCountDown();
                break;
            default:
                break;
        }
    }

    // Runs the click through the visitor aspect, which calls handleClick.
    @Override
    public void onClick(View v) {
        // The join point carries this fragment as both this and target, and v as the only
        // argument, matching clickStaticPart. The closure gets the same three values that
        // handleClick takes.
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        aspect.aroundVisitors(new VideoRecordFragmentClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * The music page answers request 3 with result 4 and the chosen music; recording starts it from
     * where the recorded segments end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data or with other codes leaves the current music as it is.
        if (requestCode == 3 && resultCode == 4 && data != null) {
            ShortVideoMusicModel music = (ShortVideoMusicModel) data.getSerializableExtra("MUSIC_RESULT_ENTITY");
            presenter.setMusic(music);
            updateViews();
        }
    }

    @Override
    public void onRecordStart() {
        // When the recording is already full, a new segment is refused and the button is put back
        // at once.
        if (recordedDuration >= maxDuration) {
            recordButton.stopRecording();
            ToastUtils.show(getString(R.string.short_video_record_full));
            return;
        }
        // The name holds the segment index and the current time, e.g. record_2_<millis>.mp4 for
        // the third segment. Any file already at that path is deleted before recording writes to
        // it.
        segmentPath = VideoPaths.buildVideoPath("record_" + segments.size() + "_" + System.currentTimeMillis() + ".mp4");
        segmentSpeed = speedLayout.getVideoSpeed();
        FileUtils2.deleteFile(new File(segmentPath));
        videoManager.startRecord(segmentPath, segmentSpeed);
        ShortVideoMusicModel music = presenter.getMusic();
        // Music plays only when it has a path. It starts at play_offset plus
        // presenter.getDuration(), and the presenter is given recordedDuration through seek after
        // each stop and delete.
        if (music != null && !TextUtils.isEmpty(music.playPath)) {
            videoManager.playMusic(music.playPath, music.play_offset + presenter.getDuration());
        }
        // The flag is set before the first tick is queued, since handleMessage drops ticks while
        // it is false.
        presenter.setRecording(true);
        segmentStart = SystemClock.uptimeMillis();
        handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
        updateViews();
    }

    /**
     * Ends the running segment and keeps it with its length; the music offset moves to the new
     * end. Nothing happens when no segment runs.
     */
    @Override
    public void onRecordStop() {
        if (!presenter.isRecording()) {
            return;
        }
        // Removing the tick first keeps a queued tick from stopping the same segment again. The
        // flag also makes a second call return early, as when onPause or the tick calls this right
        // after the button.
        handler.removeMessages(MSG_TICK);
        presenter.setRecording(false);
        videoManager.stopRecord();
        videoManager.pauseMusic();
        // The kept length is capped at what was left before segmentEnd. Example: 4000 ms are
        // recorded and segmentEnd is 15000, and the tick sees 11050 ms since segmentStart. Now is
        // 15050, so the segment stops and keeps min(11050, 11000) = 11000, bringing
        // recordedDuration to exactly 15000.
        long elapsed = Math.min(SystemClock.uptimeMillis() - segmentStart, segmentEnd - recordedDuration);
        // A count-down mark serves one segment only.
        segmentEnd = maxDuration;
        segments.add(new RecordPath(segmentPath, segmentSpeed));
        segmentDurations.add(elapsed);
        recordedDuration += elapsed;
        presenter.seek(recordedDuration);
        updateViews();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TICK && presenter.isRecording()) {
            // The total time so far, in ms, including the running segment.
            long now = recordedDuration + SystemClock.uptimeMillis() - segmentStart;
            if (now >= segmentEnd) {
                // The count-down's mark or the full length ends the segment without a release of
                // the button.
                recordButton.stopRecording();
                onRecordStop();
            } else {
                timeText.setText(formatTime(now));
                handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
            }
            return true;
        }
        // Other messages are left to the handler's own handling.
        return false;
    }

    /**
     * The count-down plays the music from the recorded length and takes a stop mark up to the
     * maximum; its start with a mark past the recorded length records one segment, as the record
     * button does, that ends by itself at the mark.
     */
    private void showCountDown() {
        final VideoCountDownPopupWindow popup = new VideoCountDownPopupWindow(getContext(), presenter.getMusic(),
                recordedDuration, maxDuration) {
            @Override
            protected boolean checkIndicatorTime(long indicatorTime) {
                // A mark at or before the recorded length is refused, since the segment would have
                // no length. An accepted mark is stored as segmentEnd right away.
                if (indicatorTime <= recordedDuration) {
                    return false;
                }
                segmentEnd = indicatorTime;
                return true;
            }
        };
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The popup's resources are released on every dismissal; recording starts only
                // when the count-down reports it is done.
                popup.release();
                if (popup.isRecordDone()) {
                    recordButton.startRecording();
                    onRecordStart();
                }
            }
        });
        popup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private void deleteLastSegment() {
        if (segments.isEmpty()) {
            return;
        }
        // The two lists are removed at the same index to stay in step. Because remove is given an
        // int index it removes by position, and the Long length it returns is subtracted.
        RecordPath last = segments.remove(segments.size() - 1);
        recordedDuration -= segmentDurations.remove(segmentDurations.size() - 1);
        presenter.seek(recordedDuration);
        // The segment's file is deleted from disk too.
        FileUtils2.deleteFile(new File(last.path));
        updateViews();
    }

    /**
     * Opens the edit page with the segments in recording order, the music and the upload param
     * made from the page's arguments (source, flag, origin, topic).
     */
    private void finishRecord() {
        // Nothing opens until at least one segment is kept.
        if (segments.isEmpty()) {
            return;
        }
        VideoRecordActivity.RecordParam record = new VideoRecordActivity.RecordParam();
        record.paths.addAll(segments);
        record.musicModel = presenter.getMusic();
        // With no arguments an empty bundle is used, so each key reads as null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ShortVideoUploadParamBuilder builder = new ShortVideoUploadParamBuilder()
                .setVideoFrom(args.getString("IKLOG_VIDEO_RECORD_FROM"))
                .setVideoFlag(args.getString("SHORT_VIDEO_RECORD_FLAG"))
                .setTopic((TopicEntity) args.getSerializable("VIDEO_RECORD_TOPIC_PARAM"));
        // The source is set only when present, so an empty value leaves the builder's own.
        if (!TextUtils.isEmpty(args.getString("SHORT_VIDEO_RECORD_SOURCE"))) {
            builder.setVideoSource(args.getString("SHORT_VIDEO_RECORD_SOURCE"));
        }
        ShortVideoUploadParam uploadParam = builder.build();
        ShortVideoNavigator.openVideoEdit(getActivity(), record, uploadParam);
    }

    /**
     * Back while a segment records is consumed; with segments kept it asks whether to re-record
     * or leave. It returns false only when nothing was recorded, so the page closes.
     */
    public boolean handleBackPress() {
        // Before onViewCreated there is no presenter, so back is not handled.
        if (presenter == null) {
            return false;
        }
        if (presenter.isRecording()) {
            return true;
        }
        if (segments.isEmpty()) {
            return false;
        }
        ShortVideoExitConfirmDialog dialog = new ShortVideoExitConfirmDialog(getActivity());
        dialog.setClickOperListener(new ShortVideoExitConfirmDialog.ExitConfirmListener() {
            @Override
            public void onConfirmClick(int id, Dialog dialog) {
                // Re-record deletes every segment and its file and stays on the page; exit does
                // the same and then closes the page.
                if (id == R.id.txt_re_record) {
                    clearSegments();
                } else if (id == R.id.txt_exit) {
                    clearSegments();
                    exit();
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Shown once per install, when the feed config turns the income guide on.
     */
    public void showIncomeGuide() {
        if (getActivity() == null || !RecordResourceManager.getInstance().isIncomeGuideEnabled()) {
            return;
        }
        // The flag is read here and stored as true once the dialog shows, so later calls skip the
        // dialog.
        if (!LocalCacheFactory.booleanCache("has_guide_video_income", false).get()) {
            new IncomeGuideDialog(getActivity()).show();
            LocalCacheFactory.booleanCache("has_guide_video_income", false).set(true);
        }
    }

    private void clearSegments() {
        // Each pass deletes one file and redraws; an empty list does nothing.
        while (!segments.isEmpty()) {
            deleteLastSegment();
        }
    }

    private void exit() {
        Activity activity = getActivity();
        // The record activity closes with its own animation; any other host just finishes.
        if (activity instanceof VideoRecordActivity) {
            ((VideoRecordActivity) activity).exitWithAnimation();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Delete and done show once a segment is kept; the tab strip shows only before the first
     * segment, so the user can't switch to photos mid-recording.
     */
    private void updateViews() {
        boolean recording = presenter.isRecording();
        boolean hasSegments = !segments.isEmpty();
        deleteButton.setVisibility(hasSegments && !recording ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(hasSegments && !recording ? View.VISIBLE : View.GONE);
        speedLayout.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
        ShortVideoMusicModel music = presenter.getMusic();
        musicButton.setText(music != null && !TextUtils.isEmpty(music.title) ? music.title : getString(R.string.short_video_record_music));
        // The music can change only before the first segment, so every segment shares one song.
        musicButton.setEnabled(!hasSegments && !recording);
        timeText.setText(formatTime(recordedDuration));
        if (viewContainer != null) {
            viewContainer.onResult(!hasSegments && !recording);
        }
    }

    private String formatTime(long ms) {
        // Locale.US keeps a dot as the decimal mark. Example: 4200 ms of a 15000 ms maximum reads
        // 4.2s / 15s.
        return String.format(Locale.US, "%.1fs / %ds", ms / 1000f, maxDuration / 1000L);
    }
}
