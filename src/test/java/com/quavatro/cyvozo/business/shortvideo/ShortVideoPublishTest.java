package com.quavatro.cyvozo.business.shortvideo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.main.ui.adapter.HallShortVideoRecyclerViewAdapter;
import com.quavatro.cyvozo.business.main.ui.view.HallShortVideoView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.RecordPath;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoEditActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordActivity;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.ShortVideoUploadParamBuilder;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.ClientServices;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The short video feed from the start, and publishing into it: the hall's Video tab lists the back
 * end's videos; a recorded video edited and sent on with next is compiled, uploaded with its cover
 * and published, the record and edit pages close, the tab shows the publish and its success, and
 * the tab's list, pulled again, holds the new video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ShortVideoPublishTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The first visible view whose text is the given one, or null. */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static HallShortVideoView videoTab(View view) {
        if (view instanceof HallShortVideoView) {
            return (HallShortVideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HallShortVideoView found = videoTab(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the tab's list (its adapter, under the list's header and footer wrapper) holds the feed. */
    private static boolean lists(HallShortVideoView tab, long feedId) {
        HallShortVideoRecyclerViewAdapter adapter = ReflectionHelpers.getField(tab, "adapter");
        for (Object item : adapter.getItems()) {
            Object data = ((RecyclerItemModel) item).getData();
            if (data instanceof FeedUserInfoModel && ((FeedUserInfoModel) data).feedId == feedId) {
                return true;
            }
        }
        return false;
    }

    /** A segment the recorder left: a file whose length (ms) and size the media engine reads. */
    private static File segment(File dir, String name, long millis) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4});
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return file;
    }

    @Test
    public void theVideoTabListsTheFeedAndAnEditedVideoIsPublishedIntoIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        ClientServices services = backend.part(ClientServices.class);
        Users.Account me = users.addUser("8613800004444", "harbourfilms");
        Users.Account other = users.addUser("8613800004445", "skyline");
        ShortVideos.Feed theirs = videos.publish(other.id, "harbour lights", "http://127.0.0.1/l.mp4", "http://127.0.0.1/l.jpg");

        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        assertTrue(UserManager.getInstance().onLogin(login));
        MainLooperAwait.fetchServiceInfo("UPLOAD_TOKEN");

        // the start's main screen; the hall's Video tab is tapped and lists the back end's video
        MainActivity main = MainFrames.show(Robolectric.buildActivity(MainActivity.class));
        View decor = main.getWindow().getDecorView();
        final View[] title = new View[1];
        assertTrue("the hall has no Video tab", MainFrames.until(() -> (title[0] = findText(decor, "Video")) != null));
        title[0].performClick();
        final HallShortVideoView tab = videoTab(decor);
        assertTrue("the Video tab lists no video", MainFrames.until(() -> findText(decor, "harbour lights") != null));
        assertTrue(lists(tab, theirs.id));
        assertTrue("the tab's list has no room", tab.findViewById(R.id.recyclerView).getHeight() > 0);

        // the record page's done opens the edit page with the recorded segment (VideoRecordTest)
        VideoRecordActivity.RecordParam record = new VideoRecordActivity.RecordParam();
        record.paths.add(new RecordPath(segment(app.getCacheDir(), "dusk.mp4", 7000).getAbsolutePath(), 1.0f));
        record.jpgPath = new File(app.getCacheDir(), "dusk.jpg").getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(record.jpgPath)) {
            out.write("the first frame".getBytes("US-ASCII"));
        }
        ShortVideoNavigator.openVideoEdit(main, record, new ShortVideoUploadParamBuilder().setVideoFlag("daily").setVideoFrom("1").build());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), open.getComponent().getClassName());
        VideoEditActivity edit = MainFrames.show(Robolectric.buildActivity(VideoEditActivity.class, open));
        MainFrames.next();
        // the media engine reads the published video's length (7 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));

        edit.findViewById(R.id.next_step_img).performClick();
        assertTrue("nothing was published", MainFrames.until(() -> videos.feeds().size() == 2));
        ShortVideos.Feed mine = videos.feeds().get(0).id == theirs.id ? videos.feeds().get(1) : videos.feeds().get(0);
        assertEquals(me.id, mine.ownerUid);
        assertTrue("the edit page stays", edit.isFinishing());
        // the compiled video and its cover went to the addresses the back end gave
        assertTrue(mine.content, mine.content.contains("/files/upload_"));
        assertTrue(mine.content, mine.content.contains("cover_url"));
        assertEquals(2, services.uploads().size());

        final View success = tab.findViewById(R.id.send_success);
        assertTrue("the tab shows no success", MainFrames.until(success::isShown));

        // the tab's list, pulled again, holds the new video (the pull refreshes at once where the
        // location is allowed, else after a location fix)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ((InkePullToRefresh) tab.findViewById(R.id.pull_refresh)).autoRefresh();
        assertTrue("the tab's list lacks the new video", MainFrames.until(() -> lists(tab, mine.id)));
    }
}
