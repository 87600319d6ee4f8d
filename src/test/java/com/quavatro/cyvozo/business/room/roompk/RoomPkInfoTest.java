package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.roompk.entity.PKInfoEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.RoomLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Room PK: two live hosts in a PK; each room's PK info shows its own host at home and the other
 * away with the scores their gifts made; breaking the PK with its id ends it, a wrong id does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPkInfoTest {
    private static Backend backend;
    private static RoomLinks links;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        links = RoomLinks.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        MainLooperAwait.fetchServiceInfo("LIVE_PLAY_PK_API_PKING_INFO");
    }

    @Test
    public void scoresFollowTheGiftsUntilThePkIsBroken() throws Exception {
        links.hostLive(901, "hostA", "live-a");
        links.hostLive(902, "hostB", "live-b");
        RoomLinks.Pk pk = links.startPk(901, 902);
        assertTrue(links.giftInPk("live-b", 30));
        assertTrue(links.giftInPk("live-a", 12));

        PKInfoEntity seenFromB = MainLooperAwait.first(RoomPkNetManager.getPkInfo("live-b", 902)).getData();
        assertTrue(seenFromB.isSuccess());
        assertEquals(902, seenFromB.info.home.getUid());
        assertEquals(30, seenFromB.info.home.getIncome());
        assertEquals(901, seenFromB.info.away.getUid());
        assertEquals(12, seenFromB.info.away.getIncome());
        assertTrue(seenFromB.countdown > 0);

        ObjectResponse<BaseModel> wrong = MainLooperAwait.first(RoomPkNetManager.breakPk("live-a", String.valueOf(pk.id + 1)));
        assertFalse(wrong.isSuccess());
        assertEquals(pk, links.pk("live-a"));

        ObjectResponse<BaseModel> broken = MainLooperAwait.first(RoomPkNetManager.breakPk("live-a", String.valueOf(pk.id)));
        assertTrue(broken.isSuccess());
        assertNull(MainLooperAwait.first(RoomPkNetManager.getPkInfo("live-a", 901)).getData().info);
        assertEquals(902, pk.winner());
    }
}
