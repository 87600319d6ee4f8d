/*
 * Tests the room lock and the child lock against the in-process back end. The first two tests call
 * LockRoomModel directly and take its first answer through MainLooperAwait.first; the back end's
 * AudioRooms part sets the room's password or the child password beforehand. The last test goes
 * through the child lock dialog that DMGT shows and passes when the dialog closes.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;
import android.os.Looper;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.lock.LockRoomModel;
import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeChildPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeRoomPsw;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Entering a locked audio room: the room asks a listener for its password until the right one is
 * given; the owner and an open room are never asked; the child-mode check takes only its own
 * password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRoomLockTest {
    private static Backend backend;
    private static AudioRooms audio;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        audio = backend.part(AudioRooms.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        MainLooperAwait.fetchServiceInfo("ROOM_OPER_GETROOMPSW");
    }

    /**
     * Asks the back end how the room's lock looks to uid; the answer must carry data.
     */
    private static GetRoomPsw lockOf(int uid, String roomId) throws Exception {
        BeanResponse<GetRoomPsw> rsp = MainLooperAwait.first(LockRoomModel.getRoomPsw(uid, roomId, null));
        assertNotNull(rsp.getData());
        return rsp.getData();
    }

    /**
     * The request must succeed even when the password is wrong; whether the password is right is
     * in isCorrect, which is left to the caller.
     */
    private static JudgeRoomPsw judge(int uid, String roomId, String password) throws Exception {
        BeanResponse<JudgeRoomPsw> rsp = MainLooperAwait.first(LockRoomModel.judgeRoomPsw(uid, roomId, password, null));
        assertNotNull(rsp.getData());
        assertTrue(rsp.getData().isSuccess());
        return rsp.getData();
    }

    @Test
    public void lockedRoomAsksForPasswordUntilTheRightOne() throws Exception {
        // 301 owns the room and 302 is a listener; an open room has no password for the listener.
        String roomId = audio.addRoom("night talk", 301, "owner301");
        assertFalse(lockOf(302, roomId).hasPsw());

        // After the lock, the listener needs the password; the owner sees that there is one but
        // never needs it.
        audio.lock(roomId, "2468");
        assertTrue(lockOf(302, roomId).needPsw());
        assertTrue(lockOf(301, roomId).hasPsw());
        assertFalse(lockOf(301, roomId).needPsw());

        // A wrong password is answered with an error message and leaves the listener still needing
        // it.
        JudgeRoomPsw wrong = judge(302, roomId, "1111");
        assertFalse(wrong.isCorrect());
        assertEquals("wrong password", wrong.error_msg);
        assertTrue(lockOf(302, roomId).needPsw());

        // Once 302 gives the right password, the back end no longer asks him for it.
        assertTrue(judge(302, roomId, "2468").isCorrect());
        assertFalse(lockOf(302, roomId).needPsw());
    }

    @Test
    public void childModeTakesOnlyItsPassword() throws Exception {
        // The child password is set for the whole back end, not for a room, so no room is added.
        audio.setChildPassword("0000");
        BeanResponse<JudgeChildPsw> wrong = MainLooperAwait.first(LockRoomModel.judgeChildPsw("1234"));
        assertFalse(wrong.getData().isCorrect());
        BeanResponse<JudgeChildPsw> right = MainLooperAwait.first(LockRoomModel.judgeChildPsw("0000"));
        assertTrue(right.getData().isCorrect());
    }

    @Test
    public void childLockTakesItsPasswordFromAPastedLongerNumber() throws Exception {
        audio.setChildPassword("2580");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shown with a plain Activity and no second argument; the dialog is taken as the latest
        // one shown.
        DMGT.showChildLockDialog(activity, null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // the four digits of the lock and one more come in one paste
        ((TextView) dialog.findViewById(R.id.lock_password)).setText("25801");
        dialog.findViewById(R.id.lock_confirm).performClick();
        // The test passes only once the dialog has closed, meaning the pasted number was accepted.
        MainLooperAwait.until(() -> !dialog.isShowing());
    }
}
