package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.manage.NetUserListSource;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * The club's mics: listeners apply, the host sees the applies in order and seats one, who then
 * stands in the link state and leaves the apply and invite lists; the owner and managers are
 * told apart by their role.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioClubMicTest {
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
        while (ServiceInfoManager.getInstance().getServerUrl("SOCIAL_LINKE_USERS") == null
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

    private static List<Integer> applyIds(String roomId) {
        LinkApplyListEntity entity = answer(AudioClubNetManager.getLinkApplyList(roomId)).getData();
        List<Integer> ids = new ArrayList<>();
        for (LinkApplyUserEntity user : entity.list) {
            ids.add(user.id);
        }
        return ids;
    }

    private static List<Integer> inviteIds(String roomId, int uid) {
        List<Integer> ids = new ArrayList<>();
        for (UserModel user : answer(new NetUserListSource().loadUserList(roomId, uid))) {
            ids.add(user.id);
        }
        return ids;
    }

    @Test
    public void appliesSeatAndLinkState() {
        String roomId = audio.addRoom("club", 601, "owner601");
        audio.enter(roomId, 602, "a");
        audio.enter(roomId, 603, "b");
        audio.enter(roomId, 604, "c");
        audio.apply(roomId, 603, 2);
        audio.apply(roomId, 602, -1);
        assertEquals(Arrays.asList(603, 602), applyIds(roomId));
        assertEquals(Arrays.asList(602, 603, 604), inviteIds(roomId, 601));

        audio.seat(roomId, 603, 2);
        assertEquals(Arrays.asList(602), applyIds(roomId));
        assertEquals(Arrays.asList(602, 604), inviteIds(roomId, 601));
        AudioClubLinkStateModle state = answer(AudioClubNetManager.getLinkState(roomId, null)).getData();
        assertEquals(1, state.mker.size());
        assertEquals(603, state.mker.get(0).user.id);
        assertEquals(2, state.mker.get(0).slot);

        long version = state.version;
        audio.leaveSeat(roomId, 603);
        state = answer(AudioClubNetManager.getLinkState(roomId, null)).getData();
        assertTrue(state.mker.isEmpty());
        assertTrue(state.version > version);
    }

    @Test
    public void rolesOfOwnerManagerAndListener() {
        String roomId = audio.addRoom("roles", 611, "owner611");
        audio.addManager(roomId, 612);
        ClubPermissionModel owner = answer(AudioClubNetManager.getClubPermission(611, roomId, null)).getData();
        ClubPermissionModel manager = answer(AudioClubNetManager.getClubPermission(612, roomId, null)).getData();
        ClubPermissionModel listener = answer(AudioClubNetManager.getClubPermission(613, roomId, null)).getData();
        assertTrue(owner.isCreator());
        assertTrue(manager.isManager());
        assertFalse(manager.isCreator());
        assertFalse(listener.isManager());
    }
}
