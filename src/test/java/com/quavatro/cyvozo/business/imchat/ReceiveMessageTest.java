/*
 * Sets up a signed-in listener and a talker on a Backend with Users and PrivateChat, brings up
 * ImChatModule and the long connection, and drives IMChatRoomActivity with Robolectric. The
 * listener writes first from the room's input. The talker's reply is posted straight to the back
 * end's send endpoint by peerWrites. The test waits until the reply is on screen, in
 * IMChatStatisticsManager's general contacts and in ChatDbManager, then rebuilds the room to see
 * both messages again. shows, messages and stored are the probes those waits use, and tearDown
 * undoes the shared state the test sets.
 */
package com.quavatro.cyvozo.business.imchat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.socketio.connection.ConnectionAppModule;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.ralmevia.chatdata.ChatDbManager;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.PrivateChat;
import backend.Users;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A message the peer writes reaches the user on the app's long connection (the back end pushes
 * "msg"), shows in the open chat room and in its conversation, is kept in the user's chat database
 * and is there again when the chat is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiveMessageTest {
    /**
     * Kept as fields so tearDown can reach what the test started; both are set inside the test
     * body, not in a before method.
     */
    private Backend backend;
    private ImChatModule module;

    @After
    public void tearDown() throws Exception {
        // module is still null if the test failed before creating it, so logout runs only once the
        // chat module exists.
        if (module != null) {
            module.onLogout();
        }
        // Connections, contacts, the cyvozo.backend property and ServiceInfoState live beyond one
        // test, so each is cleared here for the tests that run later in the same JVM.
        UserConnectionManager.disconnectAll();
        IMChatStatisticsManager.getInstance().clearContacts();
        System.clearProperty("cyvozo.backend");
        backend.stop();
        ServiceInfoState.reset();
    }

    /** The peer writes from another device: a plain request to the back end as that user. */
    private void peerWrites(Users.Account peer, int to, String text) throws Exception {
        // seq_id takes System.nanoTime so each call sends a different value. The nick and text are
        // pasted into the JSON as they are.
        String body = "{\"peer_id\":" + to + ",\"type\":1,\"seq_id\":" + System.nanoTime()
                + ",\"nick\":\"" + peer.nick + "\",\"content\":{\"text_content\":{\"content\":\"" + text + "\"}}}";
        Request request = new Request.Builder()
                .url(backend.origin() + "/api/message/v2/send?uid=" + peer.id)
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();
        // try-with-resources closes the response. A dm_error of 0 in the body is taken as success.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"dm_error\":0"));
        }
    }

    /**
     * Searches the view tree depth-first for any TextView whose text contains the string. Other
     * views are only searched into when they are ViewGroups.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View messages(Activity activity) {
        View list = activity.findViewById(R.id.messagesList);
        // The list is measured and laid out at exactly 1080 by 1920 on every call, so the rows it
        // holds at that moment are laid out as child views before shows walks them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static boolean stored(int peer, String text) {
        // Reads what getDescMessages returns for 10 and that peer, and matches on the text inside
        // each message's content string. A message outside those 10 would not be found.
        for (ChatMessage message : ChatDbManager.getDescMessages(10, peer)) {
            if (String.valueOf(message.getContent()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMessageFromThePeerArrivesOnTheLongConnectionAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // Fresco keeps its initialized state across tests in the same process, so it is set up
        // only when no earlier test did so.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // ServiceInfoState is reset before this back end starts, so the service info fetched below
        // is not left over from an earlier test.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        Users users = Users.install(backend);
        PrivateChat.install(backend);
        // The two numbers only have to differ; each addUser returns the account whose id the app
        // and the peer use.
        Users.Account me = users.addUser("8613800027001", "listener");
        Users.Account peer = users.addUser("8613800027002", "talker");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        UserModel meModel = new UserModel();
        meModel.id = me.id;
        meModel.nick = me.nick;
        // updateUser gives UserManager this user's id and nick, on top of the login set just
        // before.
        UserManager.getInstance().updateUser(meModel);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("MESSAGE_V2_SEND");
        // The long connection's address is set to this back end's connAddress before the
        // connection module logs in.
        MainLooperAwait.fetchConnAddress(backend.connAddress());

        // what the start does for a logged-in user: the chat module and the long connection
        module = new ImChatModule();
        module.onAppCreate(app);
        // The test then waits until the back end lists the listener's uid as online, so the reply
        // below is only sent once the connection is up.
        new ConnectionAppModule().onLogin();
        MainLooperAwait.until(() -> backend.conn().onlineUids().contains(me.id));

        UserModel peerModel = new UserModel();
        peerModel.id = peer.id;
        peerModel.nick = peer.nick;
        Intent intent = new Intent(app, IMChatRoomActivity.class);
        // The cast selects putExtra's Parcelable overload for the UserModel.
        intent.putExtra("user_info", (Parcelable) peerModel);
        intent.putExtra("peer_type", 1);
        // setup takes the activity through create, start and resume, so the input, the send button
        // and the list exist before they are used.
        ActivityController<IMChatRoomActivity> room = Robolectric.buildActivity(IMChatRoomActivity.class, intent).setup();
        // the user writes first, so the peer's answer is a normal conversation
        ((EditText) room.get().findViewById(R.id.messageInput)).setText("anyone there");
        room.get().findViewById(R.id.messageSendButton).performClick();
        MainLooperAwait.until(() -> shows(messages(room.get()), "anyone there"));

        // the peer answers a moment later (the list sync skips a new round within a second of the last one)
        long later = System.currentTimeMillis() + 1500;
        MainLooperAwait.until(() -> System.currentTimeMillis() > later);
        peerWrites(peer, me.id, "yes, right here");

        MainLooperAwait.until(() -> shows(messages(room.get()), "yes, right here"));
        // Only the first contact whose peer_id matches is checked. While its last_msg lacks the
        // reply, the condition returns false and the wait goes on.
        MainLooperAwait.until(() -> {
            for (IChatContact contact : IMChatStatisticsManager.getInstance().getGeneralContacts()) {
                if (contact.getPeer_id() == peer.id) {
                    return String.valueOf(contact.getLast_msg()).contains("yes, right here");
                }
            }
            return false;
        });
        MainLooperAwait.until(() -> stored(peer.id, "yes, right here"));
        // The first room is destroyed before a second one is built from the same intent, so the
        // reopened room loads its messages anew.
        room.pause().stop().destroy();

        IMChatRoomActivity reopened = Robolectric.buildActivity(IMChatRoomActivity.class, intent).setup().get();
        MainLooperAwait.until(() -> shows(messages(reopened), "yes, right here") && shows(messages(reopened), "anyone there"));
        // The listener's own message must have been kept in the database too, not only the reply
        // received on the connection.
        assertEquals(true, stored(peer.id, "anyone there"));
    }
}
