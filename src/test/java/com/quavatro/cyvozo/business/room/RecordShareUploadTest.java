package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.share.record.RoomRecordShareDialog;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Rooms;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A viewer's screen record of a room that left no video: the record's share dialog opens and
 * uploads it, and tells him that a file of the video is missing; his tap on the dialog's save
 * tries the upload again and tells him so once more.
 *
 * Here the screen can't be captured, so the test ends the take as the room's record widget does
 * (the room's onPageDestroy, from RoomBaseFragment's record state 1); the recorder wrote nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordShareUploadTest {
    private static final String MISSING = "Could not publish: a file of the video is missing";
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The texts of the upload's failures told so far, in order (a newer toast replaces one not shown yet). */
    private static List<String> failures() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts()) {
            String text = ShownToast.textIn(toast.getView());
            if (text != null && text.startsWith("Could not publish")) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** Frames for about a second of the clock, with the upload's thread given time. */
    private static void aSecond() throws InterruptedException {
        for (int frame = 0; frame < 60; frame++) {
            MainFrames.next();
            Thread.sleep(5);
        }
    }

    @Test
    public void aRecordWithNoVideoIsToldMissingOnceAtEachUpload() throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800076601", "viewer 601");
        Rooms rooms = backend.part(Rooms.class);
        rooms.addUser(me.id, me.nick, 5);
        String liveId = rooms.openRoom("evening record", "Hangzhou", "music", 7660, "host7660");
        MainActivity main = FromStart.main(users, me);
        UserManager.getInstance().updateUser(new UserModel(me.id, me.nick, me.portrait));
        RoomActivity room = FromStart.entersRoom(backend, main, me, "evening record", liveId, RoomActivity.class);
        aSecond();

        room.onPageDestroy();
        Dialog[] dialog = new Dialog[1];
        assertTrue("no share dialog", MainFrames.until(() -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof RoomRecordShareDialog && dialog[0].isShowing()));
        assertTrue("the upload told nothing", MainFrames.until(() -> failures().size() > 0));
        aSecond();
        assertEquals("[" + MISSING + "]", failures().toString());

        View save = FromStart.findText(dialog[0].getWindow().getDecorView(), "保存");
        assertNotNull("the dialog shows no save", save);
        FromStart.tap(save);
        assertTrue("the save tap's upload told nothing", MainFrames.until(() -> failures().size() > 1));
        aSecond();
        assertEquals("[" + MISSING + ", " + MISSING + "]", failures().toString());
        assertNotNull("the save item is not back", FromStart.findText(dialog[0].getWindow().getDecorView(), "保存"));
    }
}
