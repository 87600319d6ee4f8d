/*
 * Checks adding and removing favorites through FavoriteModelImpl, against a back end that is
 * started once for the class. Rooms are made in the back end, and favorite states are set through
 * the client's call. The favorite list is then read back a page at a time and compared with the
 * back end's own isFavorite record.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.favorite.FavoriteModelImpl;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteMyList;
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteSetState;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.business.room.MainLooperAwait;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A listener adds audio rooms to the favorites and finds them in the favorite list, in the order
 * added and a page at a time; removing one takes it out; the owner can't add his own room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioFavoriteTest {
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
        MainLooperAwait.fetchServiceInfo("COLLECT_GET_MY_COLLECTS");
    }

    /**
     * Sets uid's favorite state for the room, with 1 to add and 0 to remove as the test uses them.
     * It returns the whole response so that a refusal can be checked.
     */
    private static BeanResponse<FavoriteSetState> set(int uid, String roomId, int state) throws Exception {
        return MainLooperAwait.first(FavoriteModelImpl.setFavoriteState(uid, roomId, state, null));
    }

    /**
     * Reads one page of uid's favorites, with pages counted from 1, and returns the room names in
     * list order; the list itself must report success.
     */
    private static List<String> names(int uid, int page, int pageSize) throws Exception {
        FavoriteMyList list = MainLooperAwait.first(FavoriteModelImpl.getFavoriteList(uid, page, pageSize, null)).getData();
        assertTrue(list.isSuccess());
        List<String> names = new ArrayList<>();
        for (LiveModel live : list.live) {
            names.add(live.name);
        }
        return names;
    }

    @Test
    public void favoritesListTheRoomsAddedInOrder() throws Exception {
        // The rooms are made as songs, talk, games but added as talk, songs, games, and games is
        // then removed. The list therefore gives talk then songs, the order of adding and not of
        // making.
        String songs = audio.addRoom("songs", 401, "owner401");
        String talk = audio.addRoom("talk", 402, "owner402");
        String games = audio.addRoom("games", 403, "owner403");

        assertTrue(set(410, talk, 1).isSuccess());
        set(410, songs, 1);
        set(410, games, 1);
        set(410, games, 0);
        assertEquals(Arrays.asList("talk", "songs"), names(410, 1, 20));
        // Page 2 with one room per page skips talk and returns only songs.
        assertEquals(Arrays.asList("songs"), names(410, 2, 1));
        assertTrue(audio.isFavorite(410, songs));
        assertFalse(audio.isFavorite(410, games));

        // Owner 401's request to add his own room is refused, and the back end records no favorite
        // for him.
        assertFalse(set(401, songs, 1).isSuccess());
        assertFalse(audio.isFavorite(401, songs));
    }
}
