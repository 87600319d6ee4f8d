package com.quavatro.cyvozo.business.shortvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.ui.view.HallShortVideoView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;
import com.quavatro.cyvozo.business.shortvideo.upload.callback.EventUploadCallback;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.ShortVideoUploadParamBuilder;
import com.quavatro.cyvozo.business.shortvideo.upload.helper.ShortVideoUploadHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.ClientServices;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a short video through the upload path the short video tab of the hall offers: a
 * publish that failed shows its retry there; a tap on it asks the upload addresses, sends the
 * video and its cover to them and publishes the feed with their addresses, the tab says it was
 * published, and the tab's list, loaded again, shows the new video first.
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

    /** A file the recorder left, as the upload lists it (RoomRecordShareView builds it this way). */
    private static ShortVideoUploadFileEntity recorded(File dir, String name, String type, String content) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        ShortVideoUploadFileEntity entity = new ShortVideoUploadFileEntity();
        entity.filePath = file.getPath();
        entity.type = type;
        entity.length = file.length();
        ShortVideoUploadHelper.fillFileChecksums(entity, file);
        return entity;
    }

    @Test
    public void aRetriedPublishUploadsTheVideoAndTheTabListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        ClientServices services = backend.part(ClientServices.class);
        Users.Account me = users.addUser("8613800004444", "harbourfilms");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        assertTrue(UserManager.getInstance().onLogin(login));
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("UPLOAD_TOKEN");

        ShortVideoUploadFileEntity video = recorded(app.getCacheDir(), "dusk.mp4", "mp4", "frames of the harbour at dusk");
        ShortVideoUploadFileEntity cover = recorded(app.getCacheDir(), "dusk.jpg", "cover", "the first frame");
        // the media engine reads the video's length (12 s) when the feed is published
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(video.filePath))),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        ShortVideoUploadParam param = new ShortVideoUploadParamBuilder().setVideoFrom("1").build();
        param.title = "harbour at dusk";
        param.entityList = new ArrayList<>();
        param.entityList.add(video);
        param.entityList.add(cover);

        // the hall's short video tab, made as the hall's pager makes it
        Activity hallPage = Robolectric.buildActivity(Activity.class).setup().get();
        ViewParam viewParam = new ViewParam();
        viewParam.extras = new Bundle();
        viewParam.extras.putString("TAB_KEY", "video");
        HallShortVideoView tab = (HallShortVideoView) ViewFactory.createTabView(hallPage, HallShortVideoView.class, viewParam);
        hallPage.setContentView(tab);
        ShadowLooper.idleMainLooper();

        // a publish that failed reports itself so (EventUploadCallback): the tab offers a retry
        EventUploadCallback failed = new EventUploadCallback();
        failed.onStart(param);
        failed.onFailure("network went away");
        final View failure = tab.findViewById(R.id.send_fail);
        MainLooperAwait.until(() -> failure.getVisibility() == View.VISIBLE && failure.isShown());
        assertEquals(0, videos.feeds().size());

        tab.findViewById(R.id.retry).performClick();
        final View success = tab.findViewById(R.id.send_success);
        MainLooperAwait.until(() -> success.getVisibility() == View.VISIBLE && success.isShown());

        // both files went to the addresses the back end gave, then the feed was published with them
        List<ClientServices.Upload> uploads = services.uploads();
        int videoIndex = -1;
        for (int i = 0; i < uploads.size(); i++) {
            if ("mp4".equals(uploads.get(i).type)) {
                videoIndex = i;
            }
        }
        assertTrue("no video upload", videoIndex >= 0);
        assertEquals(video.base64, uploads.get(videoIndex).md5);
        assertEquals(video.length, uploads.get(videoIndex).bodyChars);
        assertEquals(1, videos.feeds().size());
        ShortVideos.Feed feed = videos.feeds().get(0);
        assertEquals(me.id, feed.ownerUid);
        assertEquals("harbour at dusk", feed.title);
        assertTrue(feed.content, feed.content.contains("/files/upload_" + videoIndex));
        assertTrue(feed.content, feed.content.contains("cover_url"));
        // the published video is kept under its feed's name
        assertTrue(new File(com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths.getFinishedVideoDir()
                + me.id + "_" + feed.id).isFile());

        // a tap on the published video's picture plays it in the feed's player
        tab.findViewById(R.id.avatar).performClick();
        final Intent[] started = new Intent[1];
        MainLooperAwait.until(() -> (started[0] = shadowOf(hallPage).getNextStartedActivity()) != null);
        assertEquals(ShortVideoPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        ShortVideoPlayerActivity player = Robolectric.buildActivity(ShortVideoPlayerActivity.class, started[0]).setup().get();
        final TextView title = (TextView) player.findViewById(R.id.short_video_player_title);
        MainLooperAwait.until(() -> "harbour at dusk".equals(title.getText().toString()));
        assertEquals("harbourfilms", ((TextView) player.findViewById(R.id.short_video_player_nick)).getText().toString());

        // the tab's list, loaded again when it is shown, leads with the new video
        tab.onTabShow();
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerView);
        MainLooperAwait.until(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemViewType(0) == 9);
        // the first row, made and bound as the list makes it
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 9);
        list.getAdapter().onBindViewHolder(row, 0);
        assertEquals("harbour at dusk", ((TextView) row.itemView.findViewById(R.id.title_txt)).getText().toString());
    }
}
