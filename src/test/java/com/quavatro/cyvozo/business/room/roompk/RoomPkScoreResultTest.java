package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPkDecorView;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.FaceAnimChooseDialog;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.business.user.FromStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Gifts;
import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Room PK as a room's audience sees it, in a room entered from the hot feed: the back end starts a
 * PK between the room's host and another live host and sends its messages on the long connection;
 * the room shows the PK bar with both hosts, moves the scores as gifts come in, marks the winner
 * when the result comes and takes the bar down when the PK ends; the PK's first gift closes the
 * first-gift tip and plays the first-blood animation from the PK's resource files; the result plays
 * the MVP's animation with his name. A viewer who enters during a PK sees its bar with the scores the
 * gifts made so far (the room asks for the PK's info on entering). A host who invites a friend from
 * his room's PK button sees his own nick on his bar, the other host's giver who hides himself as a
 * secret head (on the bar, in that side's givers' list, whose other givers are named, and in the
 * MVP's animation), and his video gets the face that the MVP chooses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPkScoreResultTest {
    private static final int HOST_A = 8901;
    private static final int HOST_B = 8902;
    private static final int VIEWER = 8903;

    private Backend backend;
    private RoomLinks links;
    private ActivityController<RoomActivity> room;
    private PkHost host;

    /** The viewer logged in and on the long connection. */
    private void viewerLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        links = backend.part(RoomLinks.class);
        MainLooperAwait.fetchServiceInfo("LIVE_PLAY_PK_API_PKING_INFO");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
        UserManager.getInstance().updateUser(new UserModel(VIEWER, "viewer" + VIEWER, backend.origin() + "/files/portrait_" + VIEWER));
        backend.part(Rooms.class).addUser(VIEWER, "viewer" + VIEWER, 5);
        // the viewer is on the long connection
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
    }

    @After
    public void tearDown() throws Exception {
        HostGoLive.end(host != null ? host.screen : room, backend);
    }

    /**
     * The animations that a PK bar plays in its container: the views it gets, and those taken off
     * when their animation ends.
     */
    private static List<View>[] animations(View bar) {
        List<View> added = new CopyOnWriteArrayList<>();
        List<View> ended = new CopyOnWriteArrayList<>();
        ((ViewGroup) bar.findViewById(R.id.container)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                ended.add(child);
            }
        });
        return new List[]{added, ended};
    }

    /** The text that an animation shows in its slot. */
    private static String shownText(View animation, String slot) {
        SVGADrawable drawable = (SVGADrawable) ((SVGAImageView) animation).getDrawable();
        Map<String, String> texts = ReflectionHelpers.getField(drawable.getDynamicItem(), "dynamicText");
        return texts.get(slot);
    }

    /** The viewer taps a live of the hot feed: the room screen's intent. */
    private Intent tapOnHotFeed(String liveId, int hostId) {
        return FromStart.tapOnHotFeed(backend, liveId, "pk night", hostId);
    }

    @Test
    public void theRoomShowsThePkScoresResultAndEnd() throws Exception {
        viewerLogsIn();
        String liveA = backend.part(Rooms.class).openRoom("pk night", "Hangzhou", "pk", HOST_A, "hostA");
        links.hostLive(HOST_A, "hostA", liveA);
        links.hostLive(HOST_B, "hostB", "live-pk-other");

        room = Robolectric.buildActivity(RoomActivity.class, tapOnHotFeed(liveA, HOST_A)).setup();
        RoomActivity screen = room.get();
        MainLooperAwait.until(() -> backend.conn().members(liveA).contains(VIEWER) && backend.conn().subscribers(liveA) == 1);
        FrameLayout progressContainer = (FrameLayout) screen.findViewById(R.id.pk_progress_container);

        links.startPk(HOST_A, HOST_B);
        // the PK bar comes after the start animation's time
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // (and after the PK's resources, loaded off the main thread)
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return progressContainer.getChildCount() > 0;
        });
        assertEquals(1, progressContainer.getChildCount());
        RoomPkDecorView bar = (RoomPkDecorView) progressContainer.getChildAt(0);
        assertEquals("hostA", ((TextView) bar.findViewById(R.id.blue_nick_name)).getText().toString());
        assertEquals("hostB", ((TextView) bar.findViewById(R.id.red_nick_name)).getText().toString());
        // the first-gift tip shows with the bar; the PK's first gift (first blood) closes it
        PopupWindow firstGiftTip = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("首个礼物赠送20%PK值哟", ((TextView) firstGiftTip.getContentView().findViewById(R.id.txt_content)).getText().toString());
        assertTrue(firstGiftTip.isShowing());
        List<View>[] played = animations(bar);

        assertTrue(links.giftInPk(liveA, VIEWER, 30));
        MainLooperAwait.until(() -> !firstGiftTip.isShowing());
        // and plays its first-blood animation (a file of the PK start's resource) to its end
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return played[1].size() == 1;
        });
        assertEquals(played[0].get(0), played[1].get(0));
        assertTrue(links.giftInPk("live-pk-other", 8904, 12));
        TextView blueScore = (TextView) bar.findViewById(R.id.blue_income_progress);
        TextView redScore = (TextView) bar.findViewById(R.id.red_income_progress);
        MainLooperAwait.until(() -> "30".equals(blueScore.getText().toString()) && "12".equals(redScore.getText().toString()));

        links.addFaceAnim(1, "cat", false);
        links.addFaceAnim(2, "dog", true);
        RoomLinks.Pk pk = links.endPk(liveA);
        assertNotNull(pk);
        assertEquals(HOST_A, pk.winner());
        // the result marks host A's side the winner; its first giver, the viewer, chooses a face for
        // the punishment: one not usable now tells so, a usable one is marked and confirmed
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof FaceAnimChooseDialog && ShadowDialog.getLatestDialog().isShowing());
        // the MVP's animation (a file of the PK start's resource) shows his name
        MainLooperAwait.until(() -> played[0].size() == 2);
        assertEquals("viewer" + VIEWER, shownText(played[0].get(1), "content"));
        RecyclerView faces = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        MainLooperAwait.until(() -> faces.getChildCount() == 2);
        faces.getChildAt(0).performClick();
        View tip = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("对方暂时无法识别", ((TextView) tip.findViewById(R.id.txt_content)).getText().toString());
        faces.getChildAt(1).performClick();
        assertEquals(2, ((FrameLayout) faces.getChildAt(1).findViewById(R.id.anim_container)).getChildCount());
        // confirm sends the choice to the back end and closes the chooser
        FaceAnimChooseDialog chooser = (FaceAnimChooseDialog) ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tv_confirm).performClick();
        assertFalse(chooser.isShowing());
        MainLooperAwait.until(() -> "2".equals(pk.face));
        // the punishment's end takes the bar down
        links.endPunishment(liveA);
        MainLooperAwait.until(() -> progressContainer.getChildCount() == 0);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.blue_victor).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.red_victor).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.blue_tie).getVisibility());
    }

    @Test
    public void aViewerEnteringDuringAPkSeesItsBarAndScores() throws Exception {
        viewerLogsIn();
        String liveB = backend.part(Rooms.class).openRoom("pk night", "Hangzhou", "pk", HOST_B, "hostB");
        links.hostLive(HOST_A, "hostA", "live-pk-other");
        links.hostLive(HOST_B, "hostB", liveB);
        links.startPk(HOST_A, HOST_B);
        links.giftInPk(liveB, VIEWER, 30);
        links.giftInPk("live-pk-other", 8904, 12);

        // the room lays the PK out once its video's size is known, asking on every frame till then
        room = Robolectric.buildActivity(RoomActivity.class, tapOnHotFeed(liveB, HOST_B));
        RoomActivity screen = MainFrames.show(room);
        assertTrue(MainFrames.until(() -> {
            FrameLayout progressContainer = (FrameLayout) screen.findViewById(R.id.pk_progress_container);
            return progressContainer != null && progressContainer.getChildCount() > 0;
        }));
        RoomPkDecorView bar = (RoomPkDecorView) ((FrameLayout) screen.findViewById(R.id.pk_progress_container)).getChildAt(0);
        assertEquals("hostB", ((TextView) bar.findViewById(R.id.blue_nick_name)).getText().toString());
        assertEquals("hostA", ((TextView) bar.findViewById(R.id.red_nick_name)).getText().toString());
        assertEquals("30", ((TextView) bar.findViewById(R.id.blue_income_progress)).getText().toString());
        assertEquals("12", ((TextView) bar.findViewById(R.id.red_income_progress)).getText().toString());

        // leaving the room ends the room's PK
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(MainFrames.until(screen::isFinishing));
    }

    @Test
    public void theHostsBarShowsHisNickAndHisVideoGetsTheMvpsFace() throws Exception {
        host = new PkHost(HOST_A, "hostA");
        backend = host.backend;
        links = backend.part(RoomLinks.class);
        links.hostLive(HOST_B, "hostB", "live-pk-other");
        CreateRoomActivity activity = host.goLive();
        CreateRoomFragment hostRoom = activity.getCurrentFragment();
        // he invites host B from his PK button's friends, and B accepts
        hostRoom.pkController.performClick();
        ListView areas = (ListView) PkHost.pkDialog(activity, "selectArea").findViewById(R.id.lv_select_are);
        MainLooperAwait.until(() -> areas.getAdapter().getCount() == 4);
        areas.performItemClick(null, 0, 0);
        RecyclerView friends = (RecyclerView) PkHost.pkDialog(activity, "invitingFriends").findViewById(R.id.lv_invitingfriends);
        MainLooperAwait.until(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).findViewById(R.id.tv_invited_friend).performClick();
        MainLooperAwait.until(() -> {
            try {
                links.acceptInvite(HOST_B, HOST_A);
                return true;
            } catch (Exception notInvitedYet) {
                return false;
            }
        });
        FrameLayout decor = (FrameLayout) hostRoom.getView().findViewById(R.id.pk_decor_container);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return decor.getChildCount() > 0;
        });
        assertEquals("hostA", ((TextView) decor.getChildAt(0).findViewById(R.id.blue_nick_name)).getText().toString());

        // a giver to host B who hid himself in B's contributor list (its hide button's call) gives in
        // the PK: at the result host A's bar shows him among B's heads as a secret head
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(1, "rose", 10, 0, 2);
        gifts.setGold(8904, 100);
        gifts.sendGift(8904, HOST_B, 1, 1, 1);
        URL hide = new URL(backend.origin() + "/api/statistic/hide?uid=8904&publisher=" + HOST_B + "&status=1");
        assertEquals(200, ((HttpURLConnection) hide.openConnection()).getResponseCode());
        List<View>[] played = animations(decor.getChildAt(0));
        assertTrue(links.giftInPk("live-pk-other", 8904, 10));
        // and one who does not hide
        backend.part(Rooms.class).addUser(8905, "fan8905", 3);
        assertTrue(links.giftInPk("live-pk-other", 8905, 8));

        // after the result the MVP (in the other room) chooses a face: his video gets its file
        links.addFaceAnim(2, "dog", true);
        links.endPk(host.live.id);
        SimpleDraweeView bHead = (SimpleDraweeView) decor.getChildAt(0).findViewById(R.id.sd_portrait_4);
        MainLooperAwait.until(() -> String.valueOf(bHead.getController()).contains("res://com.quavatro.cyvozo/" + R.drawable.head_secret_icon));
        // B won: after the first blood's, his MVP's animation shows the hidden giver as the secret head's text
        MainLooperAwait.until(() -> played[0].size() == 2);
        assertEquals("神秘人", shownText(played[0].get(1), "content"));
        // B's heads open his givers' list: the hidden giver's row, his points beside his secret
        // mark; the other giver's row, his name
        decor.getChildAt(0).findViewById(R.id.pk_red_head_contain).performClick();
        RecyclerView givers = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.crowd_list);
        MainLooperAwait.until(() -> givers.getChildCount() == 2 && givers.getChildAt(1).findViewById(R.id.tv_contribute) != null);
        assertEquals("10 音票", ((TextView) givers.getChildAt(0).findViewById(R.id.tv_contribute)).getText().toString());
        assertEquals(View.VISIBLE, givers.getChildAt(0).findViewById(R.id.iv_mosaic).getVisibility());
        assertEquals("fan8905", ((TextView) givers.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, givers.getChildAt(1).findViewById(R.id.iv_mosaic).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        links.chooseFace(host.live.id, "2");
        MainLooperAwait.until(() -> ReflectionHelpers.getField(activity.videoManager, "mEffectResPath") != null);
        String face = ReflectionHelpers.getField(activity.videoManager, "mEffectResPath");
        assertEquals("face dog", new String(Files.readAllBytes(Paths.get(face)), StandardCharsets.UTF_8));
    }
}
