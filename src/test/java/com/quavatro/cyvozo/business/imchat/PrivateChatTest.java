/*
 * Runs a two-user private chat against one Backend started for the whole class, with the Users and
 * PrivateChat parts installed on it. Each user signs in through logIn, which sets the login in
 * UserManager, refreshes the HTTP parameters and fetches the MESSAGE_V2_SEND service info. The
 * test then drives IMChatNetManager's observables through MainLooperAwait.first and checks their
 * data. conversationWith finds one peer in the contact list, so both the unread count and its
 * reset are read the same way.
 */
package com.quavatro.cyvozo.business.imchat;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactAidEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import backend.Backend;
import backend.PrivateChat;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A private chat through the chat's requests on the back end's stand-in: a sent message reaches
 * the peer's conversation list as unread and its history, and reading it clears the count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateChatTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The back end is shared by every test method of this class and is stopped once, in
        // stopBackend.
        backend = new Backend().start(0).install();
        users = Users.install(backend);
        PrivateChat.install(backend);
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
    }

    private static void logIn(Users.Account account) throws Exception {
        LoginResultModel login = new LoginResultModel();
        login.uid = account.id;
        // The session is one that users opened for this very account, so the back end can tie the
        // requests that follow to it.
        login.session = users.openSession(account);
        UserManager.getInstance().onLogin(login);
        // refreshUser runs after onLogin so the request parameters carry the user just set.
        // Switching from the sender to the receiver depends on this order.
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("MESSAGE_V2_SEND");
    }

    private static IMChatContactAidEntity conversationWith(int peer) throws Exception {
        // Asks for the contact list with 0 and the current time as arguments, and returns the
        // first chat whose peer_id matches. When none matches it returns null, which the caller's
        // assertNotNull reports.
        IMChatContactResult contacts = MainLooperAwait.first(IMChatNetManager.getContactList(0, System.currentTimeMillis())).getData();
        for (IMChatContactAidEntity chat : contacts.chats) {
            if (chat.peer_id == peer) {
                return chat;
            }
        }
        return null;
    }

    @Test
    public void aSentMessageReachesThePeerUnreadUntilRead() throws Exception {
        Users.Account sender = users.addUser("8613800007001", "sender");
        Users.Account receiver = users.addUser("8613800007002", "receiver");

        logIn(sender);
        // The arguments are the JSON content, the nick, 1, the receiver's id and 42. The 42 comes
        // back as the message's seq_id, while the msgid is assigned and must be positive.
        BeanResponse<IMChatSendResult> sent = MainLooperAwait.first(IMChatNetManager.sendMessage(
                "{\"text_content\":{\"content\":\"hello there\"}}", "sender", 1, receiver.id, 42));
        assertTrue(sent.isSuccess());
        assertEquals(42, sent.getData().msg.seq_id);
        assertTrue(sent.getData().msg.msgid > 0);

        // Signing in as the receiver replaces the sender's login in the shared UserManager, so
        // every read below is made as the receiver.
        logIn(receiver);
        IMChatContactAidEntity chat = conversationWith(sender.id);
        assertNotNull(chat);
        assertEquals(1, chat.unread_count);
        assertEquals(1, chat.contact_type); // from a stranger: a greeting
        assertEquals("sender", chat.contact_user.nick);
        assertEquals("hello there", chat.last_msg.content.getText_content().content);
        assertEquals(0, chat.last_msg.is_sender);

        // Reads the history with the sender from 0. Its single message must carry the msgid the
        // send returned, which ties it to that send.
        IMChatMessageResult history = MainLooperAwait.first(IMChatNetManager.fetchMessagesBackward(sender.id, 0)).getData();
        assertEquals(1, history.msgs.size());
        assertEquals("hello there", history.msgs.get(0).content.getText_content().content);
        assertEquals(sent.getData().msg.msgid, history.msgs.get(0).msgid);

        // After cleanContactUnread succeeds, a fresh contact list read must show the count back at
        // 0.
        assertTrue(MainLooperAwait.first(IMChatNetManager.cleanContactUnread(sender.id, 0)).isSuccess());
        assertEquals(0, conversationWith(sender.id).unread_count);
    }

}
