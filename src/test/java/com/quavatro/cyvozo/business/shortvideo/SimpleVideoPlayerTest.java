/*
 * Drives the unpublished-video player page from start to finish under Robolectric. The test sets
 * up the app context, resources and Fresco, logs a user in and stores a profile, writes a small
 * file, and opens the page with an upload param that points at that file. It then fires the
 * texture view's surface callback by hand and reads the page's private player by reflection to
 * check that it plays. Finally it sends a rightward touch sequence straight to the activity and
 * checks that the page finishes and that the player stops once the lifecycle is torn down.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.SimpleVideoPlayerActivity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The simple player of a video not yet published (the intent's FEED_FAIL_VIDEO_MODLE; nothing in
 * the tree opens it, so the test opens it by its declared intent): it shows the current user and,
 * once its surface is there, plays the upload's mp4 on the media engine; a swipe to the right
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleVideoPlayerTest {
    @Test
    public void theUploadsVideoPlaysAndASwipeRightCloses() throws Exception {
        // Resources and the app context are set before any activity is built, because the page
        // reads them while it is created.
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Fresco is set up only if it is not yet initialized in this process, so running the tests
        // together does not set it up twice.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        LoginResultModel login = new LoginResultModel();
        login.uid = 2222;
        login.session = "session-2222";
        // The login must succeed, or the profile update below and the nick shown on the page would
        // not belong to a logged-in user.
        assertTrue(UserManager.getInstance().onLogin(login));
        UserModel me = new UserModel();
        // The id matches the login uid 2222, and "rider" is the exact text checked after the page
        // opens.
        me.id = 2222;
        me.nick = "rider";
        UserManager.getInstance().updateUser(me);

        // The file only has to exist and be non-empty so the upload entity names a real path; its
        // bytes are not checked.
        File video = new File(app.getCacheDir(), "ride.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ShortVideoUploadFileEntity mp4 = new ShortVideoUploadFileEntity();
        mp4.type = "mp4";
        mp4.filePath = video.getPath();
        // The param carries a list with exactly one entity of type "mp4", which is the file the
        // page is expected to play.
        ShortVideoUploadParam param = new ShortVideoUploadParam("1");
        param.entityList = new ArrayList<>();
        param.entityList.add(mp4);

        // The extra key is kept exactly as written, because the page looks the param up by this
        // string.
        Intent intent = new Intent(app, SimpleVideoPlayerActivity.class).putExtra("FEED_FAIL_VIDEO_MODLE", param);
        // setup() runs create, start and resume, so the views and the user's nick are in place
        // before the lookups below.
        ActivityController<SimpleVideoPlayerActivity> controller = Robolectric.buildActivity(SimpleVideoPlayerActivity.class, intent).setup();
        SimpleVideoPlayerActivity page = controller.get();
        assertEquals("rider", ((TextView) page.findViewById(R.id.sv_nick_txt)).getText().toString());

        // the system reports the texture view's surface (no GPU here), and playback starts on it
        TextureView texture = (TextureView) page.findViewById(R.id.textureview);
        // The 720 by 1280 size is passed straight to the page's own listener.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Runs whatever the surface callback posted to the main thread, so the player exists
        // before the field is read.
        ShadowLooper.idleMainLooper();
        // The player is read through a private field named "player"; renaming that field makes
        // getDeclaredField throw here.
        Field playerField = SimpleVideoPlayerActivity.class.getDeclaredField("player");
        playerField.setAccessible(true);
        VideoPlayer player = (VideoPlayer) playerField.get(page);
        assertNotNull("nothing plays", player);
        assertTrue(player.isPlaying());

        // The gesture goes from (100, 400) through (200, 405) to (300, 410) within 100 ms: 200 px
        // to the right and 10 px down.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 410, 0);
        // The events go to the activity's onTouchEvent directly rather than through the view tree,
        // so the page's own swipe handling decides the result.
        page.onTouchEvent(down);
        page.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 405, 0));
        page.onTouchEvent(up);
        assertTrue(page.isFinishing());
        // The player reference was taken before teardown, so the last check is made on the same
        // object after destroy.
        controller.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }
}
