package com.quavatro.cyvozo.business.imchat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMChatListConfirmDialog;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactAidEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactResult;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.ralmevia.chatdata.entity.IChatContact;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.PrivateChat;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A conversation's long-press menu in the conversation list: "mark read" clears its unread count and
 * "delete" drops it, each on the back end and in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationActionsTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
        PrivateChat.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static void logIn(Users.Account account) throws Exception {
        LoginResultModel login = new LoginResultModel();
        login.uid = account.id;
        login.session = users.openSession(account);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("MESSAGE_V2_SESSION_DEl");
    }

    private static boolean hasConversationWith(int peer) throws Exception {
        IMChatContactResult contacts = MainLooperAwait.first(IMChatNetManager.getContactList(0, System.currentTimeMillis())).getData();
        for (IMChatContactAidEntity chat : contacts.chats) {
            // a deleted conversation stays in the sync answer marked del_status 1
            if (chat.peer_id == peer && chat.del_status == 0) {
                return true;
            }
        }
        return false;
    }

    private static int unreadFrom(int peer) throws Exception {
        IMChatContactResult contacts = MainLooperAwait.first(IMChatNetManager.getContactList(0, System.currentTimeMillis())).getData();
        for (IMChatContactAidEntity chat : contacts.chats) {
            if (chat.peer_id == peer) {
                return chat.unread_count;
            }
        }
        return -1;
    }

    /** The conversation list, filled as the sync fills it with one conversation, laid out. */
    private static RecyclerView listWith(Users.Account peer, int unread) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMChatListView listView = (IMChatListView) ViewFactory.createView(activity, IMChatListView.class, new ViewParam());
        activity.setContentView(listView);
        IMChatContactEntity conversation = new IMChatContactEntity();
        conversation.setPeer_id(peer.id);
        conversation.setContact_type(0);
        conversation.setUnread_count(unread);
        conversation.setContact_user("{\"id\":" + peer.id + ",\"nick\":\"" + peer.nick + "\"}");
        IMChatStatisticsManager.getInstance().putContactList2(Collections.<IChatContact>singletonList(conversation));
        IMChatStatisticsManager.getInstance().pushViewData2();
        RecyclerView list = (RecyclerView) listView.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void setUpApp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        if (!Fresco.hasBeenInitialized()) {
            // the rows show avatars; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
    }

    @Test
    public void markingAConversationReadClearsItsUnreadOnTheBackEnd() throws Exception {
        setUpApp();
        Application app = RuntimeEnvironment.getApplication();
        Users.Account friend = users.addUser("8613800023101", "friend two");
        Users.Account me = users.addUser("8613800023102", "me two");
        logIn(friend);
        MainLooperAwait.first(IMChatNetManager.sendMessage(
                "{\"text_content\":{\"content\":\"are you there\"}}", "friend two", 1, me.id, 8));
        logIn(me);
        assertEquals(1, unreadFrom(friend.id));

        RecyclerView list = listWith(friend, 1);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        View read = itemLabelled((ViewGroup) menu.findViewById(R.id.ll_root), app.getString(R.string.imchat_mark_read));
        assertNotNull("no mark-read item", read);
        read.performClick();

        long end = System.currentTimeMillis() + 30000;
        while (unreadFrom(friend.id) != 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(0, unreadFrom(friend.id));
        assertEquals(0, ((IChatContact) ((com.quavatro.cyvozo.business.imchat.adapter.IMGreetListAdapter) list.getAdapter())
                .getItems().get(0)).getUnread_count());
        IMChatStatisticsManager.getInstance().clearContacts();
    }

    private static View itemLabelled(ViewGroup root, String label) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getTag() instanceof IMChatListConfirmDialog.ConfirmItem
                    && label.equals(((IMChatListConfirmDialog.ConfirmItem) child.getTag()).label)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void deletingAConversationDropsItHereAndOnTheBackEnd() throws Exception {
        setUpApp();
        Application app = RuntimeEnvironment.getApplication();
        Users.Account friend = users.addUser("8613800023001", "friend");
        Users.Account me = users.addUser("8613800023002", "me");
        logIn(friend);
        MainLooperAwait.first(IMChatNetManager.sendMessage(
                "{\"text_content\":{\"content\":\"see you\"}}", "friend", 1, me.id, 7));
        logIn(me);
        assertEquals(true, hasConversationWith(friend.id));

        RecyclerView list = listWith(friend, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("no menu", menu);
        View delete = itemLabelled((ViewGroup) menu.findViewById(R.id.ll_root), app.getString(R.string.imchat_delete));
        assertNotNull("no delete item", delete);
        delete.performClick();

        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        long end = System.currentTimeMillis() + 30000;
        while (hasConversationWith(friend.id) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(false, hasConversationWith(friend.id));
        IMChatStatisticsManager.getInstance().clearContacts();
    }
}
