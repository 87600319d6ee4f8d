package com.quavatro.cyvozo.business.room;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.gift.continuegift.ContinueGiftView;
import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import backend.Gifts;
import backend.Rooms;
import backend.Users;
import rx.Subscription;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A viewer who opens a video room from the hall's card sends a combo gift from the room's gift
 * wall, then again from its continue bar: the room's combo banner shows and counts each send up,
 * and stays up while the sends keep coming.
 *
 * As in RoomWatchTest, the test hands the room's messages of the long connection to the room's
 * public message dispatcher (RoomManager.onMessage compares against hidden event names).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomComboGiftTest {
    private static final int HEART = 7;
    private static Backend backend;
    private static Subscription subscription;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        backend.stop();
    }

    /** The room's combo banner that is up, or null. */
    private static ContinueGiftView banner(View view) {
        if (view instanceof ContinueGiftView) {
            return ((ContinueGiftView) view).isShowing() ? (ContinueGiftView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ContinueGiftView found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String count(ContinueGiftView banner) {
        return ((TextView) banner.findViewById(R.id.txt_times)).getText().toString();
    }

    /** Frames for about ms of the clock; the banner stays up in each. */
    private static void staysUp(ContinueGiftView banner, int ms) {
        for (int frame = 0; frame < ms / 16; frame++) {
            MainFrames.next();
            assertTrue("the banner went down", banner.isShowing());
        }
    }

    @Test
    public void aComboGiftCountsUpOnTheRoomsBanner() throws Exception {
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(HEART, "heart", 20, 1, 2);
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800072401", "viewer 401");
        gifts.setGold(me.id, 1000);
        Rooms rooms = backend.part(Rooms.class);
        rooms.addUser(me.id, me.nick, 5);
        String liveId = rooms.openRoom("evening gifts", "Hangzhou", "music", 7240, "host7240");
        MainActivity main = FromStart.main(users, me);
        // as the phone login that gave him the session keeps him
        UserManager.getInstance().updateUser(new UserModel(me.id, me.nick, me.portrait));
        RoomActivity room = FromStart.entersRoom(backend, main, me, "evening gifts", liveId, RoomActivity.class);
        Handler mainThread = new Handler(Looper.getMainLooper());
        subscription = BroadcastManager.observeMessages().subscribe(message ->
                mainThread.post(() -> PublicMessageDispatcher.getInstance().dispatchJson(message)));
        View decor = room.getWindow().getDecorView();

        // a second after the last tap (a quicker one is ignored), the bottom bar's gift button
        for (int frame = 0; frame < 70; frame++) {
            MainFrames.next();
        }
        FromStart.tap(room.findViewById(R.id.img_like));
        View heart = FromStart.shown(room, "heart");
        assertNotNull("the wall shows no heart", heart);
        if (!((View) heart.getParent()).isSelected()) {
            FromStart.tap(heart);
        }
        View[] button = new View[1];
        assertTrue(MainFrames.until(() -> (button[0] = room.findViewById(R.id.btn_gift_send)).isShown()));
        FromStart.tap(button[0]);

        ContinueGiftView[] shown = new ContinueGiftView[1];
        assertTrue("no combo banner", MainFrames.until(() -> (shown[0] = banner(decor)) != null && "1".equals(count(shown[0]))));
        for (int send = 2; send <= 4; send++) {
            staysUp(shown[0], 900);
            assertTrue(MainFrames.until(() -> (button[0] = room.findViewById(R.id.gift_btn_continue_send)).isShown()));
            FromStart.tap(button[0]);
            String counted = String.valueOf(send);
            assertTrue("the banner did not count " + send, MainFrames.until(() -> {
                assertSame("the banner went down", shown[0], banner(decor));
                return counted.equals(count(shown[0]));
            }));
        }
    }
}
