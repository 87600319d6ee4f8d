package com.quavatro.cyvozo.business.shortvideo;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoEditActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.view.VideoCountDownView;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.ShadowVideoSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a short video as the record page runs it: each hold of the record button makes one
 * segment at the chosen speed, delete drops the last, and done opens the edit page with the segments and the
 * record origin; that page opens with its panels closed and its bottom buttons' words, one back press
 * asks whether to leave it, and the music panel's voice button slides in the voice recorder, whose
 * guide tip points at its voice effects; with a filter chosen, next compiles the edited video and
 * closes the page. The count-down, with a chosen song, records one segment that ends by itself at
 * the mark moved on its bar; once the video is full it records nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVideoSender.class, instrumentedPackages = {"com.quavatro.meelivevideo", "com.zalvolix"})
public class VideoRecordTest {

    private VideoRecordActivity activity;

    @Before
    public void openRecordPage() {
        // The record button pulses while it records; with running frames the animation would move
        // the clock on by itself, so frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the filter panel's pictures; the start sets Fresco up this way
        new FrescoAppDelegate().onAppCreate(app);
        LoginResultModel login = new LoginResultModel();
        login.uid = 7001;
        login.session = "record-session";
        UserManager.getInstance().onLogin(login);

        ShortVideoNavigator.startVideoRecordWithFlag(app, "SHORT_VIDEO_RECORD_FROM_COMMON", "daily", "2");
        Intent start = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(VideoRecordActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** The clock moves on in steps of 100 ms, the record page's tick, each running what is due. */
    private static void run(long millis) {
        for (long run = 0; run < millis; run += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private void hold(View button, long millis) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the press starts recording 300 ms later
        run(300 + millis);
        long up = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aHeldButtonRecordsASegmentThatDoneHandsToTheEditor() throws Exception {
        View recordButton = activity.findViewById(R.id.record_button);
        View finish = activity.findViewById(R.id.btn_record_finish);
        assertEquals("nothing recorded: no done", View.GONE, finish.getVisibility());

        hold(recordButton, 2000);
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals("the tabs hide once a segment is kept", View.INVISIBLE,
                activity.findViewById(R.id.pager_indicator).getVisibility());

        // a slow segment, then a third that delete takes back
        activity.findViewById(R.id.radioButtonVerySlow).performClick();
        hold(recordButton, 1000);
        hold(recordButton, 1000);
        activity.findViewById(R.id.btn_record_delete).performClick();

        finish.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertNotNull("done opens the edit page", edit);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        VideoRecordActivity.RecordParam record = (VideoRecordActivity.RecordParam) edit.getSerializableExtra("RECORD_PARAM");
        assertEquals(2, record.paths.size());
        assertEquals(1.0f, record.paths.get(0).speed, 0.001f);
        assertEquals(3.0f, record.paths.get(1).speed, 0.001f);
        ShortVideoUploadParam upload = (ShortVideoUploadParam) edit.getSerializableExtra("SHORT_VIDEO_UPLOAD_PARAM");
        assertEquals("daily", upload.flag);
        assertEquals("2", upload.videoFrom);

        VideoEditActivity editPage = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        for (int panel : new int[]{R.id.cover_pick_layout, R.id.video_voice_record_layout, R.id.voice_edit_layout}) {
            assertEquals("a panel shows on opening", View.GONE, editPage.findViewById(panel).getVisibility());
        }
        View bottomBar = editPage.findViewById(R.id.bottom_controller_container);
        for (int word : new int[]{R.string.short_video_edit_cover, R.string.short_video_edit_filter, R.string.music,
                R.string.short_video_edit_next}) {
            assertNotNull("a bottom button shows no word", FromStart.findText(bottomBar, editPage.getString(word)));
        }
        editPage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertNotNull("one back press asks to leave", FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                editPage.getString(R.string.video_edit_back_content_str)));
        ShadowDialog.getLatestDialog().dismiss();

        // the music panel's voice button slides the recorder in, which then points at its voice effects
        editPage.findViewById(R.id.video_music_container).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        editPage.findViewById(R.id.btn_voice).performClick();
        PopupWindow tip = null;
        for (int i = 0; i < 50 && tip == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertEquals(View.VISIBLE, editPage.findViewById(R.id.video_voice_record_layout).getVisibility());
        assertNotNull("the recorder shows no guide tip", tip);
        assertEquals(editPage.getString(R.string.click_to_select_voice_effect),
                ((TextView) tip.getContentView().findViewById(R.id.txt_content)).getText().toString());

        // back to the bottom bar (the recorder's close, the music panel's done), the second filter, next
        editPage.findViewById(R.id.video_voice_record_layout).findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        editPage.findViewById(R.id.voice_edit_layout).findViewById(R.id.btn_complete).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        editPage.findViewById(R.id.video_filter_container).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RecyclerView) filters.getContentView().findViewById(R.id.recycle_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        filters.dismiss();
        editPage.findViewById(R.id.next_step_img).performClick();
        for (int i = 0; i < 100 && !editPage.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("the edited video's compile failed: the page stays", editPage.isFinishing());
    }

    @Test
    public void theCountDownRecordsASegmentThatEndsByItselfAtTheMark() throws Exception {
        // the music page answers with a song on the phone
        activity.findViewById(R.id.btn_record_music).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File song = new File(activity.getFilesDir(), "river.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(35000, 0));
        ShortVideoMusicModel music = new ShortVideoMusicModel();
        music.title = "River Song";
        music.isLocal = true;
        music.fileName = song.getPath();
        shadowOf(activity).receiveResult(picker, 4, new Intent().putExtra("MUSIC_RESULT_ENTITY", music));

        // the count-down's bar: a tap a third along it moves the mark, start records up to it
        View countDown = FromStart.findText(activity.getWindow().getDecorView(), activity.getString(R.string.short_video_record_count_down));
        countDown.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        VideoCountDownView bar = (VideoCountDownView) popup.getContentView().findViewById(R.id.video_count_down);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 3, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 3, 50, 0));
        long mark = bar.getIndicatorTime();
        assertTrue("the mark did not move: " + mark, mark > 3000 && mark < 7000);
        popup.getContentView().findViewById(R.id.btn_start).performClick();
        run(mark + 1000);
        TextView time = (TextView) activity.findViewById(R.id.record_time_txt);
        View finish = activity.findViewById(R.id.btn_record_finish);
        assertEquals(String.format(Locale.US, "%.1fs / 15s", mark / 1000f), time.getText().toString());
        assertEquals("the segment did not end by itself", View.VISIBLE, finish.getVisibility());

        // held to the full length, the video takes no more from the count-down, whose mark can't pass it
        hold(activity.findViewById(R.id.record_button), 15000);
        countDown.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("15.0s / 15s", time.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_start).performClick();
        run(1000);
        assertEquals(View.VISIBLE, finish.getVisibility());

        finish.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        VideoRecordActivity.RecordParam record = (VideoRecordActivity.RecordParam) edit.getSerializableExtra("RECORD_PARAM");
        assertEquals(2, record.paths.size());
        assertEquals("River Song", record.musicModel.title);
    }
}
