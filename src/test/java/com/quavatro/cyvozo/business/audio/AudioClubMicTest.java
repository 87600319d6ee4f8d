package com.quavatro.cyvozo.business.audio;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.manage.NetUserListSource;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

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

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        backend = new Backend().start(0).install();
        audio = AudioRooms.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    private static List<Integer> applyIds(String roomId) {
        LinkApplyListEntity entity = AudioClubNetManager.getLinkApplyList(roomId).toBlocking().first().getData();
        List<Integer> ids = new ArrayList<>();
        for (LinkApplyUserEntity user : entity.list) {
            ids.add(user.id);
        }
        return ids;
    }

    private static List<Integer> inviteIds(String roomId, int uid) {
        List<Integer> ids = new ArrayList<>();
        for (UserModel user : new NetUserListSource().loadUserList(roomId, uid).toBlocking().first()) {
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
        AudioClubLinkStateModle state = AudioClubNetManager.getLinkState(roomId, null).toBlocking().first().getData();
        assertEquals(1, state.mker.size());
        assertEquals(603, state.mker.get(0).user.id);
        assertEquals(2, state.mker.get(0).slot);

        long version = state.version;
        audio.leaveSeat(roomId, 603);
        state = AudioClubNetManager.getLinkState(roomId, null).toBlocking().first().getData();
        assertTrue(state.mker.isEmpty());
        assertTrue(state.version > version);
    }

    @Test
    public void rolesOfOwnerManagerAndListener() {
        String roomId = audio.addRoom("roles", 611, "owner611");
        audio.addManager(roomId, 612);
        ClubPermissionModel owner = AudioClubNetManager.getClubPermission(611, roomId, null).toBlocking().first().getData();
        ClubPermissionModel manager = AudioClubNetManager.getClubPermission(612, roomId, null).toBlocking().first().getData();
        ClubPermissionModel listener = AudioClubNetManager.getClubPermission(613, roomId, null).toBlocking().first().getData();
        assertTrue(owner.isCreator());
        assertTrue(manager.isManager());
        assertFalse(manager.isCreator());
        assertFalse(listener.isManager());
    }
}
