package com.quavatro.cyvozo.business.shortvideo;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopicDetailActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoEditActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.VideoRecordActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.meelivevideo.ShadowVideoSender;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.ClientServices;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The short video feed from the start, and publishing into it: the hall's Video tab lists the back
 * end's videos, its nearby card and a topic's card, which opens the topic's page, whose join opens
 * the record page; a video recorded there, edited and sent on with next is compiled, uploaded with
 * its cover and published into the topic, the record and edit pages close, the tab shows the
 * publish and its success, and the tab's list, pulled again, holds the new video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class, shadows = ShadowVideoSender.class)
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

    @Test
    public void theVideoTabListsTheFeedAndAnEditedVideoIsPublishedIntoIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        ClientServices services = backend.part(ClientServices.class);
        Users.Account me = users.addUser("8613800004444", "harbourfilms");
        Users.Account other = users.addUser("8613800004445", "skyline");
        ShortVideos.Feed theirs = videos.publishAt(other.id, "harbour lights", "http://127.0.0.1/l.mp4", 31.23, 121.47);
        videos.addTopic("5001", "night skate", "wheels at night", other.id);

        // the start's main screen; the hall's Video tab is tapped and lists the back end's video
        MainActivity main = FromStart.main(users, me);
        View decor = main.getWindow().getDecorView();
        final View[] title = new View[1];
        assertTrue("the hall has no Video tab", MainFrames.until(() -> (title[0] = FromStart.findText(decor, "Video")) != null));
        title[0].performClick();
        final HallShortVideoView tab = videoTab(decor);
        assertTrue("the Video tab lists no video", MainFrames.until(() -> FromStart.findText(decor, "harbour lights") != null));
        assertTrue(lists(tab, theirs.id));
        assertTrue("the tab's list has no room", tab.findViewById(R.id.recyclerView).getHeight() > 0);

        // the tab's nearby card counts the one user who sent a video with a place; the topic's card
        // opens the topic's page, whose join opens the record page, where a hold of the record
        // button records a segment and done opens the edit page
        TextView nearbyUsers = tab.findViewById(R.id.txt_short_video_user_num);
        assertEquals("1", nearbyUsers.getText().toString());
        FromStart.tap(FromStart.row(FromStart.findText(decor, "night skate")));
        TopicDetailActivity topic = FromStart.opened(TopicDetailActivity.class);
        assertNotNull("no topic page", topic);
        shadowOf(app).grantPermissions(PermissionHelper.requiredPermissions);
        View join = topic.findViewById(R.id.topic_join_container);
        assertTrue("the topic page shows no join", join.isShown());
        join.performClick();
        VideoRecordActivity recorder = FromStart.opened(VideoRecordActivity.class);
        assertNotNull("no record page", recorder);
        View button = recorder.findViewById(R.id.record_button);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int frame = 0; frame < 150; frame++) {
            MainFrames.next();
        }
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        MainFrames.next();
        recorder.findViewById(R.id.btn_record_finish).performClick();
        Intent open = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), open.getComponent().getClassName());
        VideoEditActivity edit = MainFrames.show(Robolectric.buildActivity(VideoEditActivity.class, open));
        MainFrames.next();
        // the media engine reads the published video's length (the 2 s held)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        edit.findViewById(R.id.next_step_img).performClick();
        assertTrue("nothing was published", MainFrames.until(() -> videos.feeds().size() == 2));
        ShortVideos.Feed mine = videos.feeds().get(0).id == theirs.id ? videos.feeds().get(1) : videos.feeds().get(0);
        assertEquals(me.id, mine.ownerUid);
        assertEquals("5001", mine.topicId);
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
