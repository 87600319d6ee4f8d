package com.quavatro.cyvozo.business.imchat;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.PrivateChat;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat room: text typed into the input and sent goes to the back end as a message to the
 * peer the room was opened with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMChatRoomActivityTest {
    private static Backend backend;
    private static Users users;
    private static PrivateChat chat;
    private ImChatModule module;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
        chat = PrivateChat.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void tearDown() {
        if (module != null) {
            module.onLogout();
        }
    }

    @Test
    public void typedTextIsSentToThePeer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            // the rows show avatars; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800015151", "writer");
        Users.Account peer = users.addUser("8613800016161", "reader");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        UserModel meModel = new UserModel();
        meModel.id = me.id;
        meModel.nick = me.nick;
        // what the login does once the user's info came
        UserManager.getInstance().updateUser(meModel);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("MESSAGE_V2_SEND");
        // what the start does on a login: the user's chat database opens
        module = new ImChatModule();
        module.onLogin();

        UserModel peerModel = new UserModel();
        peerModel.id = peer.id;
        peerModel.nick = peer.nick;
        Intent intent = new Intent(app, IMChatRoomActivity.class);
        intent.putExtra("user_info", (Parcelable) peerModel);
        intent.putExtra("peer_type", 1);
        IMChatRoomActivity activity = Robolectric.buildActivity(IMChatRoomActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.messageInput)).setText("hello there");
        activity.findViewById(R.id.messageSendButton).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (chat.contentsSent(me.id, peer.id).isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(1, chat.contentsSent(me.id, peer.id).size());
        assertTrue(chat.contentsSent(me.id, peer.id).get(0).contains("hello there"));
    }
}
