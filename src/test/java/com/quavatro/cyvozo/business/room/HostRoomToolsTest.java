/*
 * Each test logs in host 9701 on a fresh backend through HostGoLive.login, because setUp runs per
 * test and not per class. Most tests then create a live with LiveNetManager.createLive, open the
 * create-room screen with HostGoLive.open (which presses start), and drive the host's room
 * fragment. Backend data such as plugins, music categories, songs and the singing switch is set
 * before the screen opens. Tests that need pushes from the server call connect() first.
 * MainLooperAwait.until waits for work posted to the looper, while MainFrames.until returns a
 * boolean that the caller asserts. Each test checks both the views and the backend's parts.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.popup.LiveMusicWindow;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoRequestManager;
import com.quavatro.cyvozo.business.room.acco.ui.AccoRecommendListView;
import com.quavatro.cyvozo.business.room.acco.ui.dialog.AccoSearchListDialog;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.ui.view.KTVLyricView;
import com.quavatro.cyvozo.bzswitch.BzSwitchManager;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.business.room.ui.dialog.EqDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomNewEqDialog;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import backend.Accompaniments;
import backend.Backend;
import backend.Gifts;
import backend.HomeFeed;
import backend.Rooms;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The host's room: a host who went live through the create-room screen's start button has a
 * control bar whose function centre, music and bottom pager open their panels, whose title item
 * renames the live, and whose close button ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostRoomToolsTest {
    /**
     * Used as the login uid, as the nick suffix, and as the gift and song recipient in the
     * backend.
     */
    private static final int HOST = 9701;

    /**
     * A new backend for each test; tearDown stops it.
     */
    private Backend backend;
    private Rooms rooms;
    /**
     * Set only by goLive. In a test that never opens the screen it stays null, and HostGoLive.end
     * skips it.
     */
    private ActivityController<CreateRoomActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The host table is waited for under LIVE_CREATE, the same key GoLiveTest uses.
        backend = HostGoLive.login(HOST, "host" + HOST, "LIVE_CREATE");
        rooms = backend.part(Rooms.class);
    }

    @After
    public void tearDown() throws Exception {
        HostGoLive.end(screen, backend);
    }

    /**
     * Keeps the controller in the field so that tearDown can pause, stop and destroy the activity.
     */
    private CreateRoomActivity goLive(LiveModel live) throws Exception {
        screen = HostGoLive.open(live);
        return screen.get();
    }

    /** The host's long connection, as the start leaves it. */
    private static void connect() throws Exception {
        // Connects, then waits until the connection is active and has a gid. Tests that rely on
        // pushes or on room membership call this before creating the live.
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
    }

    /** The bottom pager's page (the function centre at 0), shown. */
    private static RecyclerView functionCentre(View root) throws Exception {
        // Clicking the function-centre button must bring up the bottom pager.
        root.findViewById(R.id.creator_room_functional_center).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.anchor_bottom_pager).getVisibility());
        assertTrue(MainFrames.until(() -> root.findViewById(R.id.functional_center_recyclerView) != null));
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.functional_center_recyclerView);
        // Waits until every adapter item has a laid-out child, because item() scans only child
        // views and would otherwise miss items that are not bound yet.
        assertTrue(MainFrames.until(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount()));
        return grid;
    }

    /**
     * Matches on the item's title text; contentEquals is used because getText returns a
     * CharSequence.
     */
    private static View item(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.creator_functional_center_item_tv);
            if (title != null && name.contentEquals(title.getText())) {
                return grid.getChildAt(i);
            }
        }
        // On a miss, collects every title for the failure message, e.g. "no item vote in
        // beauty,title,vote,".
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) { TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.creator_functional_center_item_tv); if (t != null) all.append(t.getText()).append(","); }
        throw new AssertionError("no item " + name + " in " + all);
    }

    @Test
    public void theFunctionCentreOpensAPluginPageAndTheSoundConsole() throws Exception {
        // The live is created first because addPlugin needs its live_type.
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        // The vote plugin's page is a file on the backend's own origin. It is added before the
        // screen opens so that the function centre lists it.
        rooms.addPlugin(31, "vote", live.live_type, backend.origin() + "/files/vote.html", 0);
        View root = goLive(live).getCurrentFragment().getView();
        RecyclerView grid = functionCentre(root);

        item(grid, "vote").performClick();
        // The vote item opens an H5 dialog, which is dismissed so the next wait on the latest
        // dialog sees only the sound console.
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof InKeH5Dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        String[] tools = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.live_tool_name);
        // The item named by the last entry of live_tool_name must open RoomNewEqDialog.
        item(grid, tools[tools.length - 1]).performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof RoomNewEqDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBeautyItemOpensItsWindowAndALevelTakesItsPresets() throws Exception {
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        View root = goLive(live).getCurrentFragment().getView();
        // beauty is on (the preview's first level), so the item offers to turn it off
        item(functionCentre(root), RuntimeEnvironment.getApplication().getString(R.string.live_beautiful_face_off)).performClick();
        // The beauty item shows a popup window rather than a dialog, so it is taken from the
        // application's latest popup.
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());

        window.getContentView().findViewById(R.id.rb_beauty_3).performClick();
        // Picking level 3 sets the white slider to 74 and the skin slider to 60.
        assertEquals(74, ((SeekBar) window.getContentView().findViewById(R.id.seekbar_white_beauty)).getProgress());
        assertEquals(60, ((SeekBar) window.getContentView().findViewById(R.id.seekbar_skin_beauty)).getProgress());
    }

    @Test
    public void theBeautyWindowsSliderMovesWithBeautyOff() throws Exception {
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        View root = goLive(live).getCurrentFragment().getView();
        item(functionCentre(root), RuntimeEnvironment.getApplication().getString(R.string.live_beautiful_face_off)).performClick();
        View window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        // With level 0 picked, moving both sliders to 30 must leave the title row invisible.
        window.findViewById(R.id.rb_beauty_0).performClick();
        ((SeekBar) window.findViewById(R.id.seekbar_white_beauty)).setProgress(30);
        ((SeekBar) window.findViewById(R.id.seekbar_skin_beauty)).setProgress(30);
        assertEquals(View.INVISIBLE, window.findViewById(R.id.ll_title).getVisibility());
    }

    @Test
    public void theMusicPluginPlaysACategoryAndTheBarShowsIt() throws Exception {
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        // A music plugin with an empty page URL, registered for the live's type before the screen
        // opens.
        rooms.addPlugin(32, "music", live.live_type, "", 1);
        // Category 5 holds two tracks; the panel's list is expected to show just this one category
        // row.
        rooms.addMusicCategory(5, "calm", "rain", "sea");
        CreateRoomActivity activity = goLive(live);
        View root = activity.getCurrentFragment().getView();
        item(functionCentre(root), "music").performClick();
        PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        RecyclerView categories = (RecyclerView) panel.getContentView().findViewById(R.id.recycle_view);
        assertTrue(MainFrames.until(() -> categories.getChildCount() == 1));

        categories.getChildAt(0).findViewById(R.id.operation_layout).performClick();
        // The panel is cast to LiveMusicWindow to read its player state, and the wait needs state
        // 1 after the category's operation is tapped.
        MainLooperAwait.until(() -> ((LiveMusicWindow) panel).getPlayerState() == 1);
        panel.dismiss();
        // After the panel is dismissed, the control bar's music view must still be visible.
        View music = root.findViewById(R.id.live_music);
        assertEquals(View.VISIBLE, music.getVisibility());
        // playing: the icon turns
        assertNotNull(music.getAnimation());
    }

    @Test
    public void theSingItemPlaysAPickedSongWithItsLyrics() throws Exception {
        Accompaniments songs = backend.part(Accompaniments.class);
        // Song 81 is the id later expected in the host's songs and as the lyric view's key.
        songs.addSong(81, "moon river", "andy", 90, "moon river wider than a mile", "crossing you in style");
        // the phone has room for the song
        ShadowStatFs.registerStats(CacheDirs.getAccompDir(), 1000, 1000, 1000);
        // the back end turns singing on and tells the host on his connection
        connect();
        // Called after connect() so that the switch change reaches the host; the wait below
        // confirms the app saw it before the live is created.
        songs.setSwitch(true, HOST);
        MainLooperAwait.until(() -> BzSwitchManager.getInstance().isSwitchOn());
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        View root = goLive(live).getCurrentFragment().getView();

        // The first entry of interactive_tool_name names the sing item.
        String sing = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.interactive_tool_name)[0];
        item(functionCentre(root), sing).performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof AccoSearchListDialog && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup pages = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        // A one-element array lets the lambda hand the found list back out.
        ListView[] list = new ListView[1];
        // The pager's pages may not all exist yet, so each poll rescans them for the recommend
        // list and waits until that list shows one row.
        MainLooperAwait.until(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (pages.getChildAt(i) instanceof AccoRecommendListView) {
                    list[0] = (ListView) pages.getChildAt(i).findViewById(R.id.list_view);
                }
            }
            return list[0] != null && list[0].getChildCount() == 1;
        });
        // the first tap fetches the song and adds it to the host's songs, the second sings it
        list[0].getChildAt(0).performClick();
        String use = RuntimeEnvironment.getApplication().getString(R.string.inke_use);
        // The row's download label turns to the inke_use text once the song is fetched.
        MainLooperAwait.until(() -> use.contentEquals(((TextView) list[0].getChildAt(0).findViewById(R.id.txt_download)).getText()));
        // The backend must now list exactly song 81 for the host.
        assertEquals(Arrays.asList(81), songs.userSongs(HOST));
        list[0].getChildAt(0).performClick();

        View lyrics = root.findViewById(R.id.creator_room_lyric_view);
        KTVLyricView lines = (KTVLyricView) lyrics.findViewById(R.id.music_lyric);
        // The lyric bar and its lyric view must be visible, and the lyric view must be keyed to
        // song 81.
        MainLooperAwait.until(() -> lyrics.getVisibility() == View.VISIBLE && lines.getVisibility() == View.VISIBLE && lines.getLrcKey() == 81);
        // Picking the song must also close the search dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // the lyric bar's sound: the environment he picks (KTV, the second) is the one shown when he opens it again
        lyrics.findViewById(R.id.btn_music_effect).performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof EqDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog is kept so that the reopen wait can demand a different instance.
        Dialog sound = ShadowDialog.getLatestDialog();
        ((ViewGroup) sound.findViewById(R.id.bottom)).getChildAt(1).performClick();
        sound.findViewById(R.id.close).performClick();
        lyrics.findViewById(R.id.btn_music_effect).performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != sound && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup environments = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom);
        // The second environment must be selected and the first must not, which shows the choice
        // outlived the closed dialog.
        assertTrue(environments.getChildAt(1).isSelected() && !environments.getChildAt(0).isSelected());
        // Turns singing back off and waits until the app sees it.
        songs.setSwitch(false, HOST);
        MainLooperAwait.until(() -> !BzSwitchManager.getInstance().isSwitchOn());
    }

    @Test
    public void theDefaultSongUploadAddsTheSongToTheHostsSongs() throws Exception {
        Accompaniments songs = backend.part(Accompaniments.class);
        songs.addSong(82, "blue moon", "andy", 60, "blue moon you saw me standing alone");
        // Calls the upload directly with no screen, so screen stays null for tearDown.
        assertTrue(MainLooperAwait.first(AccoRequestManager.getInstance().uploadDefaultAccoTracks(82)).isSuccess());
        assertEquals(Arrays.asList(82), songs.userSongs(HOST));
    }

    @Test
    public void theTitleItemRenamesTheLive() throws Exception {
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        View root = goLive(live).getCurrentFragment().getView();
        String[] tools = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.live_tool_name);
        // The entry at index 1 of live_tool_name names the title item.
        item(functionCentre(root), tools[1]).performClick();

        // the chat's place turns into the title's editor
        View editor = root.findViewById(R.id.ll_title_issue);
        assertTrue(MainFrames.until(() -> editor.getVisibility() == View.VISIBLE));
        // While the title editor is shown, the chat view is gone.
        assertEquals(View.GONE, root.findViewById(R.id.view_chat).getVisibility());
        EditText title = (EditText) editor.findViewById(R.id.et_title_name);
        title.setText("rainy night songs");
        editor.findViewById(R.id.tv_issue).performClick();
        // the back end's live and the room's own
        Rooms.Live renamed = rooms.live(live.id);
        MainLooperAwait.until(() -> "rainy night songs".equals(renamed.name));
        // The room's current live must carry the new name as well as the backend.
        MainLooperAwait.until(() -> "rainy night songs".equals(RoomManager.ins().getCurrentLive().name));

        // an empty title clears the name, the back end's too
        title.setText("");
        editor.findViewById(R.id.tv_issue).performClick();
        // An empty title must reach both sides as an empty name, not as the old one.
        MainLooperAwait.until(() -> "".equals(RoomManager.ins().getCurrentLive().name));
        MainLooperAwait.until(() -> "".equals(renamed.name));
    }

    @Test
    public void theCloseButtonsEndShowsTheEndScreenAndTakesTheLiveOffTheFeed() throws Exception {
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(61, "rose", 20, 1, 2);
        // Fan 9702 gets 100 gold so that the gift below can be sent.
        gifts.setGold(9702, 100);
        // Connects before the live is created so the host can join the live's room on the backend
        // connection.
        connect();
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        View root = goLive(live).getCurrentFragment().getView();
        // Waits until the host is a member of the live on the backend connection before the fan
        // enters and gives.
        MainLooperAwait.until(() -> backend.conn().members(live.id).contains(HOST));
        rooms.enter(live.id, 9702, "fan9702", 3);
        gifts.sendGift(9702, HOST, 61, 1, 1);
        // Adds 20 gold to the live, the figure the end screen's gain shows.
        rooms.addGold(live.id, 20);

        root.findViewById(R.id.img_shutdown).performClick();
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The close button first asks for confirmation; the live ends only after btn_confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // the end screen, with the live's figures and contributors from the back end
        ViewGroup end = (ViewGroup) root.findViewById(R.id.live_finish_container);
        // The end screen's container must be visible and hold exactly one child.
        assertTrue(MainFrames.until(() -> end.getVisibility() == View.VISIBLE && end.getChildCount() == 1));
        TextView gain = (TextView) end.findViewById(R.id.txt_my_gain);
        TextView viewers = (TextView) end.findViewById(R.id.txt_users_num);
        // The gain reads 20 and the viewer count reads 1, since only fan 9702 entered.
        assertTrue(MainFrames.until(() -> "20".contentEquals(gain.getText()) && "1".contentEquals(viewers.getText())));
        RecyclerView contributors = (RecyclerView) end.findViewById(R.id.recyclerView);
        assertTrue(MainFrames.until(() -> contributors.getChildCount() == 1));
        // The single contributor row's coin text must start with 20.
        assertTrue(((TextView) contributors.getChildAt(0).findViewById(R.id.tv_coin)).getText().toString().startsWith("20"));
        Rooms.Live ended = rooms.live(live.id);
        // The backend's live must reach status 0.
        MainLooperAwait.until(() -> ended.status == 0);
        // No home-feed room may still carry the ended live's id.
        for (HomeFeed.Room room : backend.part(HomeFeed.class).rooms()) {
            assertTrue(!room.id.equals(live.id));
        }
    }

    @Test
    public void theBottomPagersGiftPageShowsTheLivesContributors() throws Exception {
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(61, "rose", 20, 1, 2);
        gifts.setGold(9702, 100);
        LiveModel live = MainLooperAwait.first(LiveNetManager.createLive(null)).getData();
        View root = goLive(live).getCurrentFragment().getView();
        // The gift is sent after the screen is open, and without connect(), so the contributor
        // list is expected to come from the gift page's own fetch.
        gifts.sendGift(9702, HOST, 61, 1, 1);

        // the control bar's second tab: the gift page
        ViewGroup tabs = (ViewGroup) root.findViewById(R.id.bottom_tabs);
        // The tab at index 1 of bottom_tabs is the gift page.
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.anchor_bottom_pager).getVisibility());
        assertTrue(MainFrames.until(() -> root.findViewById(R.id.lv_contributor_list) != null));
        RecyclerView contributors = (RecyclerView) root.findViewById(R.id.lv_contributor_list);
        // Fan 9702 is the only giver, so exactly one contributor is expected.
        assertTrue(MainFrames.until(() -> contributors.getAdapter() != null && contributors.getAdapter().getItemCount() == 1));
    }
}
