/*
 * Checks that the edit page joins recorded segments into one timeline and lays chosen music under
 * it. The segment helper writes temp files and registers their duration and size with the metadata
 * retriever shadow. The test builds a record param with two segments at different speeds and
 * starts the edit page from a bare activity through the navigator. It then checks the editor's
 * duration and end label. Finally it opens the music picker from the music panel, feeds a song
 * back as the picker's result, and checks the title the voice panel shows.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.RecordPath;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.ShortVideoMusicActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoEditActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordActivity;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.ShortVideoUploadParamBuilder;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edit page as the record page opens it: the recorded segments become one timeline at their
 * speeds, and the music chosen on the music page is laid under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.quavatro.meelivevideo", "com.zalvolix"})
public class VideoEditTest {

    // Returns a temp file whose metadata reports the given duration in ms and a 720 by 1280 size;
    // the bytes only make the file exist.
    private static File segment(String name, long millis) throws Exception {
        File file = File.createTempFile(name, ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // Metadata is keyed on the absolute path, so callers must pass getAbsolutePath, as the
        // record paths below do.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return file;
    }

    @Test
    public void theSegmentsMakeOneTimelineAndTheChosenMusicLiesUnderIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        LoginResultModel login = new LoginResultModel();
        login.uid = 7002;
        login.session = "edit-session";
        UserManager.getInstance().onLogin(login);

        // Two segments: 4000 ms at speed 1.0 and 6000 ms at speed 2.0.
        VideoRecordActivity.RecordParam record = new VideoRecordActivity.RecordParam();
        record.paths.add(new RecordPath(segment("first", 4000).getAbsolutePath(), 1.0f));
        record.paths.add(new RecordPath(segment("fast", 6000).getAbsolutePath(), 2.0f));
        // A plain activity plays the record page here, only so the navigator has something to
        // start the edit page from.
        Activity recordPage = Robolectric.buildActivity(Activity.class).setup().get();
        // The upload param carries the flag "daily" and the builder's other defaults.
        ShortVideoNavigator.openVideoEdit(recordPage, record, new ShortVideoUploadParamBuilder().setVideoFlag("daily").build());
        Intent open = shadowOf(recordPage).getNextStartedActivity();
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, open).setup().get();
        // Runs the work the edit page posted while opening, before its duration is read.
        ShadowLooper.idleMainLooper();

        // 4 s at normal speed and 6 s played twice as fast
        assertEquals(7_000_000L, edit.getVideoEditor().getDurtion());
        // getDurtion is in microseconds: 4000 + 6000 / 2.0 = 7000 ms, which is 7,000,000 µs, and
        // the end label shows it as "7s".
        assertEquals("7s", ((TextView) edit.findViewById(R.id.time_end_txt)).getText().toString());

        // Opening the music panel first is needed, since the music button sits inside the voice
        // panel.
        edit.findViewById(R.id.video_music_container).performClick();
        View voicePanel = edit.findViewById(R.id.voice_edit_layout);
        voicePanel.findViewById(R.id.btn_music).performClick();
        // The picker must be started for a result, or the song could not come back to this page.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ShortVideoMusicActivity.class.getName(), picker.intent.getComponent().getClassName());

        ShortVideoMusicModel song = new ShortVideoMusicModel();
        song.dm_music_id = 5;
        song.title = "Rain Song";
        // The song is another faked file, 30000 ms long, which is longer than the 7 s timeline.
        song.playPath = segment("song", 30000).getAbsolutePath();
        // receiveResult matches the picker's intent to its request and delivers result code 4 with
        // the song to the page's onActivityResult.
        shadowOf(edit).receiveResult(picker.intent, 4, new Intent().putExtra("MUSIC_RESULT_ENTITY", song));

        // The chosen song's title must show in the voice panel once the result has been handled.
        assertEquals("Rain Song", ((TextView) voicePanel.findViewById(R.id.music_title)).getText().toString());
    }
}
