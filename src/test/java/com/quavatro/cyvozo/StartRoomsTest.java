package com.quavatro.cyvozo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.main.HomeFeedTest;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.link.ui.SmallLinkEnterView;
import com.quavatro.cyvozo.business.room.link.ui.UserLinkApplyDialog;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.newshare.WeChatOnDevice;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.ClientServices;
import backend.RoomLinks;
import backend.Rooms;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Right after the start of a user logged in before the host table arrives (as a returning user
 * is), a tap on a card of the hall's feed opens its room: a video room in RoomActivity, an audio
 * room in AudioRoomActivity, and the room's screen comes up on its long connection. The video room
 * loads its live from the back end: its share tip shows the back end's share mark, its share to
 * QQ and WeChat hands them the live's page, the viewer's own line shows in the room's chat list,
 * and on a live that has links the bar's link button asks the host to link. Once the room is
 * left, the main screen, stopped under it and restarted, shows the hall's feed again, and each
 * tab its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class StartRoomsTest {
    private static Backend backend;
    private static String videoRoom;
    private static String audioRoom;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        Rooms rooms = backend.part(Rooms.class);
        videoRoom = rooms.openRoom("city lights", "Hangzhou", "music", 601, "anchor601");
        audioRoom = rooms.openRoom("night radio", "Hangzhou", "music", 602, "anchor602");
        rooms.live(audioRoom).type = "audiolive";
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The card of the room with the given name, once the feed shows it. */
    private static View card(View decor, String name) throws InterruptedException {
        final View[] text = new View[1];
        assertTrue("the feed shows no " + name, MainFrames.until(() -> (text[0] = HomeFeedTest.findText(decor, name)) != null));
        View card = text[0];
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        return card;
    }

    /**
     * A tap on the card opens the room's screen on that live, and the user enters it on the long
     * connection; the main screen is paused and stopped under the room and restarted as it is left.
     */
    private static void tapOpens(ActivityController<MainActivity> main, View card, Class<? extends Activity> screen, String liveId) throws InterruptedException {
        card.performClick();
        Intent room = HomeFeedTest.started(screen);
        assertNotNull("the tap opened no " + screen.getSimpleName(), room);
        LiveParcelableParam live = room.getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals(liveId, live.id);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, room);
        main.pause();
        MainFrames.show(controller);
        main.stop();
        // StartTest's user (501)
        assertTrue("the room was not entered", MainFrames.until(() -> backend.conn().members(liveId).contains(501)));
        controller.pause();
        main.restart().resume();
        controller.stop().destroy();
    }

    /** A tap on each of the main screen's tabs (Me, messages, the hall) shows its page. */
    private static void tabsShow(MainActivity main) throws InterruptedException {
        String[] pages = {"fragment_msg", "fragment_hall", "fragment_my"};
        for (int tab : new int[] {2, 0, 1}) {
            ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(tab).performClick();
            assertTrue(pages[tab] + " is not shown", MainFrames.until(() -> {
                Fragment page = main.getSupportFragmentManager().findFragmentByTag(pages[tab]);
                return page != null && page.getView() != null && page.getView().isShown();
            }));
        }
    }

    /** The video room that a tap on the hall's card opens for a user of the back end, once he is in it. */
    private static RoomActivity openVideoRoom(String phone, String name, String liveId) throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser(phone, "viewer " + phone.substring(phone.length() - 3));
        MainActivity main = FromStart.main(users, me);
        // as the phone login that gave him the session keeps him
        UserManager.getInstance().updateUser(new UserModel(me.id, me.nick, me.portrait));
        card(main.getWindow().getDecorView(), name).performClick();
        RoomActivity room = FromStart.opened(RoomActivity.class);
        assertNotNull("the tap opened no room", room);
        assertTrue("the room was not entered", MainFrames.until(() -> backend.conn().members(liveId).contains(me.id)));
        return room;
    }

    /** The room's share button (a second after the last tap, as a quicker one is ignored), then the panel's item with the label. */
    private static void share(RoomActivity room, int label) throws InterruptedException {
        for (int frame = 0; frame < 70; frame++) {
            MainFrames.next();
        }
        room.findViewById(R.id.img_shareroom).performClick();
        String text = room.getString(label);
        View[] item = new View[1];
        assertTrue("no share item " + text, MainFrames.until(() -> ShadowDialog.getLatestDialog() != null
                && (item[0] = FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null));
        FromStart.tap(item[0]);
    }

    /** The texts shown under the view, joined. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder found = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found.toString();
    }

    /**
     * The room loads its live: the back end's share mark shows in a tip at the share button;
     * shared to QQ and WeChat, it hands them the live's page; the viewer's own line shows in the
     * room's chat list.
     */
    @Test
    public void theVideoRoomSharesItsLiveAndShowsTheViewersLine() throws Exception {
        WeChatOnDevice.install();
        Tencent.SHARED_TO_QQ.clear();
        backend.part(ClientServices.class).setShareMark("share tonight, win a badge", backend.origin() + "/share/event");
        RoomActivity room = openVideoRoom("8613800030601", "city lights", videoRoom);
        PopupWindow[] tip = new PopupWindow[1];
        assertTrue("no share tip", MainFrames.until(() -> (tip[0] = shadowOf(room.getApplication()).getLatestPopupWindow()) != null));
        TextView tipText = (TextView) tip[0].getContentView().findViewById(R.id.txt_content);
        assertEquals("share tonight, win a badge", tipText.getText().toString());
        // the room has the live's info (the feed's card has no share address)
        assertTrue(MainFrames.until(() -> room.getLiveFragment().getLiveModel().share_addr != null));
        assertNotNull("the host's name is not shown", FromStart.shown(room, "anchor601"));
        String page = backend.origin() + "/share/live?liveid=" + videoRoom + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=";

        share(room, R.string.share_qq);
        assertTrue(MainFrames.until(() -> Tencent.SHARED_TO_QQ.size() == 1));
        assertTrue(Tencent.SHARED_TO_QQ.get(0).getString("targetUrl").startsWith(page + "qq&"));
        share(room, R.string.share_wechat);
        SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        assertTrue(MainFrames.until(() -> (sent[0] = WeChatOnDevice.nextSentRequest()) != null));
        assertTrue(((WXWebpageObject) sent[0].message.mediaObject).webpageUrl.startsWith(page + "wechat&"));

        room.findViewById(R.id.img_chat).performClick();
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("good evening, anchor601");
        room.findViewById(R.id.btn_send).performClick();
        View chatList = room.findViewById(R.id.room_chatter_view);
        assertTrue(MainFrames.until(() -> texts(chatList).contains("good evening, anchor601")));
    }

    /** Whether a view of the type shows under the view. */
    private static boolean shows(View view, Class<? extends View> type) {
        if (type.isInstance(view) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** On a live that has links, the room shows its link entry and the bar's link button asks the host to link. */
    @Test
    public void theLinkButtonAsksTheHostOfALinkLive() throws Exception {
        backend.part(Rooms.class).live(videoRoom).link = 1;
        RoomActivity room = openVideoRoom("8613800030602", "city lights", videoRoom);
        assertTrue("no link entry", MainFrames.until(() -> shows(room.getWindow().getDecorView(), SmallLinkEnterView.class)));

        room.findViewById(R.id.img_link_mic).performClick();
        assertTrue(MainFrames.until(() -> ShadowDialog.getLatestDialog() instanceof UserLinkApplyDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn).performClick();
        RoomLinks links = backend.part(RoomLinks.class);
        assertTrue(MainFrames.until(() -> links.pending(videoRoom).size() == 1));
        assertEquals(UserManager.getInstance().getUid(), links.pending(videoRoom).get(0).uid);
    }

    @Test
    public void aTapOnACardRightAfterTheStartOpensItsRoom() throws Exception {
        ActivityController<MainActivity> main = StartTest.launch(backend);
        View decor = main.get().getWindow().getDecorView();

        tapOpens(main, card(decor, "city lights"), RoomActivity.class, videoRoom);
        // the restarted main screen shows the hall's feed, and each tab its page
        card(decor, "night radio");
        tabsShow(main.get());
        tapOpens(main, card(decor, "night radio"), AudioRoomActivity.class, audioRoom);
        card(decor, "city lights");
        tabsShow(main.get());
    }
}
