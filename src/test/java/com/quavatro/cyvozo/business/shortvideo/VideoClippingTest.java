/*
 * Two tests carry a short video into the edit page and check the intent it receives. The first
 * test starts a local back end, publishes a record file on it, and registers a video track for the
 * record's local path. It then opens the clipping page through the navigator, clicks done, and
 * polls until the edit page's intent appears. The second test fakes a picked gallery video's
 * metadata, opens the clip screen and clicks next. It then polls the same way and compares the
 * handed-over copy and the upload param's cut flag. The back end field is shared only so the
 * @After method can stop it.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.clipping.activity.ShortVideoClippingActivity;
import com.quavatro.cyvozo.business.shortvideo.clipping.presenter.ClippingPresenter;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoEditActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoClipActivity;
import com.quavatro.cyvozo.business.shortvideo.entity.LocalVideo;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clipping into a short video: a live record, as a live record's page opens it (done downloads the
 * record from the back end, cuts the clip and opens the edit page with it), and a video picked in
 * the gallery on the clip screen (left uncut, next hands a copy to the edit page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.quavatro.meelivevideo", "com.zalvolix"})
public class VideoClippingTest {
    // This is the wall-clock limit for each polling loop below; the work after a click finishes
    // asynchronously, so each test waits by time rather than by a fixed number of looper passes.
    private static final long TIMEOUT_MILLIS = 15000;
    // Only the first test assigns this field; in the second it stays null, which is why
    // stopBackend checks it.
    private Backend backend;

    // Runs after every test, including one that fails an assertion, so a started back end is
    // always stopped.
    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void doneCutsTheRecordAndOpensTheEditorWithTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            // the page shows the record's cover; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
        LoginResultModel login = new LoginResultModel();
        login.uid = 7003;
        login.session = "clip-session";
        // The login gives the pages a current user with uid 7003.
        UserManager.getInstance().onLogin(login);

        backend = new Backend().start(0);
        LiveModel live = new LiveModel();
        live.id = "live-clip-1";
        // putFile's return value becomes the record's address. The four bytes are only content to
        // download, since the track below is what the media framework reports.
        live.record_url = backend.putFile("live-clip-1.m3u8", new byte[]{1, 2, 3, 4});
        // what the media framework reads from the downloaded record: one video track
        byte[] samples = new byte[4096];
        // The key is the music directory plus the record's file name, and it must be the same path
        // the downloaded record ends up at. With any other string the extractor reports no track
        // for it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(VideoPaths.getMusicDir() + "live-clip-1.m3u8"),
                MediaFormat.createVideoFormat("video/avc", 720, 1280), samples);

        // The navigator starts the page from the application context, and the shadow queues that
        // intent instead of launching anything.
        ShortVideoNavigator.openVideoClipping(app, live, "SHORT_VIDEO_RECORD_FROM_LIVE_RECORD_CLIPPING");
        // getNextStartedActivity removes the intent from the queue, so the polling loop below only
        // sees intents started later.
        Intent open = shadowOf(app).getNextStartedActivity();
        ShortVideoClippingActivity page = Robolectric.buildActivity(ShortVideoClippingActivity.class, open).setup().get();
        // Tapping done starts the download and the cut.
        page.findViewById(R.id.txt_complete).performClick();

        Intent edit = null;
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Each pass runs the main looper's pending work, sleeps 10 ms so other threads can
        // progress, and takes the next started intent. The loop stops as soon as one appears or
        // after 15 s; a null then fails the assertion below.
        while (edit == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            edit = shadowOf(app).getNextStartedActivity();
        }

        assertNotNull("done opens the edit page", edit);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit page receives the clip's path as the presenter's static clipFileName, and the
        // file at that path must have been written with some content.
        assertEquals(ClippingPresenter.clipFileName, edit.getStringExtra("VIDEO_PATH"));
        assertTrue("the clip is written", new File(ClippingPresenter.clipFileName).length() > 0);
        ShortVideoUploadParam upload = (ShortVideoUploadParam) edit.getSerializableExtra("SHORT_VIDEO_UPLOAD_PARAM");
        // The source string given to the navigator at the start has to reach the upload param
        // unchanged.
        assertEquals("SHORT_VIDEO_RECORD_FROM_LIVE_RECORD_CLIPPING", upload.videoRecordSource);
    }
    @Test
    public void anUncutLocalVideoGoesToTheEditorAsACopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        LoginResultModel login = new LoginResultModel();
        login.uid = 7004;
        login.session = "local-clip-session";
        UserManager.getInstance().onLogin(login);
        // A temp file stands in for the gallery video; only its length is compared later.
        File video = File.createTempFile("local", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // The retriever shadow returns these values only for this exact absolute path: 10000 ms
        // long, 720 wide and 1280 high.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // the clip screen reads the video picked in the gallery
        GalleryMediaItem item = new GalleryMediaItem(GalleryMediaItem.VIDEO_LOCAL);
        // The gallery item carries the same path, 720, 1280 and 10000 that were given to the
        // retriever.
        item.localVideo = new LocalVideo(video.getAbsolutePath(), 720, 1280, 0, 10000);
        CommonShowParam show = new CommonShowParam();
        show.videos = new ArrayList<>();
        show.videos.add(item);
        // The clip screen reads the picked videos from a CommonShowParam under "input_video"; here
        // the list holds exactly one item.
        Intent open = new Intent(app, VideoClipActivity.class).putExtra("input_video", show);
        VideoClipActivity page = Robolectric.buildActivity(VideoClipActivity.class, open).setup().get();
        // Advances the clock 500 ms so the clip screen's delayed setup runs before next is
        // clicked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // Next is clicked without moving the trim, so the video goes on uncut.
        page.findViewById(R.id.next_step_img).performClick();
        Intent edit = null;
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (edit == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            edit = shadowOf(app).getNextStartedActivity();
        }

        assertNotNull("next opens the edit page", edit);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        File copy = new File(edit.getStringExtra("VIDEO_PATH"));
        // The copy must have the same length as the 12-byte source.
        assertEquals(video.length(), copy.length());
        ShortVideoUploadParam upload = (ShortVideoUploadParam) edit.getSerializableExtra("SHORT_VIDEO_UPLOAD_PARAM");
        // An untouched trim is reported as is_cut "0".
        assertEquals("0", upload.trackUploadParam.is_cut);
    }
}
