package com.quavatro.cyvozo.business.shortvideo;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;

import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Gifts;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The feed's player, under the application that the manifest names (its modules register the
 * services the player asks, the user service among them): a short video opened by its id is
 * fetched, shown with its owner and counters, and a tap on like reaches the back end; a gift
 * sent from the player's gift wall costs the viewer's gold; a video that the player's cache holds
 * whole plays from that file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ShortVideoPlayerTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aVideoOpenedByIdPlaysWithItsOwnerAndTakesALike() throws Exception {
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        Users.Account me = users.addUser("8613800005555", "watcher");
        Users.Account owner = users.addUser("8613800005556", "dancer");
        FeedPlayerLaunch.logIn(users, me);
        final ShortVideos.Feed feed = videos.publish(owner.id, "moonwalk", "http://127.0.0.1/moon.mp4", "http://127.0.0.1/moon.jpg");
        feed.likers.add(4242);

        ShortVideoPlayerActivity player = FeedPlayerLaunch.open(feed);
        final TextView nick = (TextView) player.findViewById(R.id.short_video_player_nick);
        final TextView title = (TextView) player.findViewById(R.id.short_video_player_title);
        final TextView like = (TextView) player.findViewById(R.id.short_video_player_like);
        final View follow = player.findViewById(R.id.short_video_player_follow);
        // the relation comes from the user service: the owner isn't followed yet, so follow shows
        MainLooperAwait.until(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("dancer", nick.getText().toString());
        assertEquals("moonwalk", title.getText().toString());
        assertEquals("1 likes", like.getText().toString());

        // the feed's counters (FEED_MISC) are in before the tap: a later answer would put back the
        // count from before the like
        MainLooperAwait.until(() -> backend.count("/api/feed/misc") > 0
                && OkHttpClientHolder.getClient().dispatcher().runningCallsCount() == 0);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        like.performClick();
        MainLooperAwait.until(() -> feed.likers.contains(me.id));
        // the back end's answer comes back on another thread after it counted the like
        MainLooperAwait.until(() -> "2 likes".equals(like.getText().toString()));
        assertTrue(like.isSelected());
        assertNotNull(videos.feed(feed.id));
    }

    /** The views under view with the given id that are shown. */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void aGiftSentFromThePlayerCostsTheViewerGold() throws Exception {
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        Gifts gifts = backend.part(Gifts.class);
        Users.Account me = users.addUser("8613800005557", "fan");
        Users.Account owner = users.addUser("8613800005558", "singer");
        gifts.addGift(5, "rose", 10, 0, 2);
        gifts.addGift(6, "yacht", 100, 0, 2);
        gifts.setGold(me.id, 500);
        FeedPlayerLaunch.logIn(users, me);
        ShortVideoPlayerActivity player = FeedPlayerLaunch.open(
                videos.publish(owner.id, "duet", "http://127.0.0.1/duet.mp4", "http://127.0.0.1/duet.jpg"));

        // the gift button opens the short video's gift wall, which lists the back end's gifts
        player.findViewById(R.id.short_video_player_gift).performClick();
        final View wall = player.findViewById(R.id.giftwall_delegate);
        final List<View> names = new ArrayList<>();
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            names.clear();
            collect(wall, R.id.txt_gift_name, names);
            return names.size() == 2;
        });
        assertEquals("yacht", ((TextView) names.get(1)).getText().toString());
        ((View) names.get(1).getParent()).performClick();
        wall.findViewById(R.id.btn_gift_send).performClick();
        MainLooperAwait.until(() -> gifts.gold(me.id) == 400);
        assertEquals(100, gifts.silver(owner.id));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aVideoTheCacheHoldsWholePlaysFromItsFile() throws Exception {
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        Users.Account me = users.addUser("8613800005559", "rewatcher");
        Users.Account owner = users.addUser("8613800005560", "skater");
        FeedPlayerLaunch.logIn(users, me);
        ShortVideos.Feed feed = videos.publish(owner.id, "kickflip", "http://127.0.0.1/kick.mp4", "http://127.0.0.1/kick.jpg");
        // watched to its end before: the player's cache left the video and its finish mark
        String cached = VideoPaths.buildCachePath(feed.ownerUid + "" + feed.id, ".mp4");
        for (String name : new String[]{cached, cached + ".finish"}) {
            try (FileOutputStream out = new FileOutputStream(name)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }

        ShortVideoPlayerActivity player = FeedPlayerLaunch.open(feed);
        // the system reports the texture view's surface (no GPU here), and the player opens the video
        TextureView texture = (TextureView) player.findViewById(R.id.short_video_player_texture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        ShadowLooper.idleMainLooper();
        Object videoPlayer = field(field(player, "videoPresenter"), "player");
        assertNotNull("nothing plays", videoPlayer);
        Object ijk = videoPlayer.getClass().getField("ijkMediaPlayer").get(videoPlayer);
        assertEquals(cached, field(ijk, "mDataSource"));
        assertEquals(true, field(ijk, "mPlaying"));
    }
}
