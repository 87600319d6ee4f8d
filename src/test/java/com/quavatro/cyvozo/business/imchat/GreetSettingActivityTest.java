package com.quavatro.cyvozo.business.imchat;

import android.app.Application;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.activity.GreetSettingActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.PrivateChat;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The greeting settings: the page shows who may greet and whether greetings remind as the back
 * end keeps them, and switching the reminder off reaches the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GreetSettingActivityTest {
    private static Backend backend;
    private static Users users;
    private static PrivateChat chat;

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

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void theSettingsShowTheBackEndsAndTheReminderSwitchReachesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        Users.Account me = users.addUser("8613800017171", "private one");
        chat.greetSettings(me.id)[0] = 3;
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("MESSAGE_V2_USER_CONFIG");

        GreetSettingActivity activity = Robolectric.buildActivity(GreetSettingActivity.class).setup().get();
        TextView scope = (TextView) activity.findViewById(R.id.tv_people_scope);
        ToggleButton remind = (ToggleButton) activity.findViewById(R.id.togglebtn_greet);
        idleUntil(() -> "关闭".contentEquals(scope.getText()) && remind.isChecked());
        assertEquals("关闭", scope.getText().toString());
        // the page's own setChecked of the back end's "on" sends that switch back once: the user's
        // tap comes after it, not racing it
        idleUntil(() -> backend.count("/api/message/v2/receive_remind") == 1);

        remind.performClick();
        idleUntil(() -> chat.greetSettings(me.id)[1] == 2);

        assertFalse(remind.isChecked());
        assertEquals(2, chat.greetSettings(me.id)[1]);
    }
}
