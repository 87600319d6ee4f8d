package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.lock.LockRoomModel;
import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeChildPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeRoomPsw;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import backend.AudioRooms;
import backend.Backend;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        ServiceInfoManager.getInstance().refreshServiceInfo();
        long until = System.currentTimeMillis() + 10000;
        while (ServiceInfoManager.getInstance().getServerUrl("ROOM_OPER_GETROOMPSW") == null
                && System.currentTimeMillis() < until) {
            idleMainThread();
        }
    }

    private static void idleMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The request layer hands its answer to the main thread (this test's thread): it is run by
     * idling the main looper until the request is done.
     */
    private static <T> T answer(Observable<T> request) {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        request.first().subscribe(result::set, failure::set);
        long until = System.currentTimeMillis() + 10000;
        while (result.get() == null && failure.get() == null && System.currentTimeMillis() < until) {
            idleMainThread();
        }
        if (failure.get() != null) {
            throw new AssertionError("request failed", failure.get());
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private static GetRoomPsw lockOf(int uid, String roomId) {
        BeanResponse<GetRoomPsw> rsp = answer(LockRoomModel.getRoomPsw(uid, roomId, null));
        assertNotNull(rsp.getData());
        return rsp.getData();
    }

    private static JudgeRoomPsw judge(int uid, String roomId, String password) {
        BeanResponse<JudgeRoomPsw> rsp = answer(LockRoomModel.judgeRoomPsw(uid, roomId, password, null));
        assertNotNull(rsp.getData());
        assertTrue(rsp.getData().isSuccess());
        return rsp.getData();
    }

    @Test
    public void lockedRoomAsksForPasswordUntilTheRightOne() {
        String roomId = audio.addRoom("night talk", 301, "owner301");
        assertFalse(lockOf(302, roomId).hasPsw());

        audio.lock(roomId, "2468");
        assertTrue(lockOf(302, roomId).needPsw());
        assertTrue(lockOf(301, roomId).hasPsw());
        assertFalse(lockOf(301, roomId).needPsw());

        JudgeRoomPsw wrong = judge(302, roomId, "1111");
        assertFalse(wrong.isCorrect());
        assertEquals("wrong password", wrong.error_msg);
        assertTrue(lockOf(302, roomId).needPsw());

        assertTrue(judge(302, roomId, "2468").isCorrect());
        assertFalse(lockOf(302, roomId).needPsw());
    }

    @Test
    public void childModeTakesOnlyItsPassword() {
        audio.setChildPassword("0000");
        BeanResponse<JudgeChildPsw> wrong = answer(LockRoomModel.judgeChildPsw("1234"));
        assertFalse(wrong.getData().isCorrect());
        BeanResponse<JudgeChildPsw> right = answer(LockRoomModel.judgeChildPsw("0000"));
        assertTrue(right.getData().isCorrect());
    }
}
