/*
 * Logs a fresh account in and loads its info into the user manager with no sign. It then opens the
 * info edit page and checks that the default sign text shows. Next it types a sign into the sign
 * dialog, saves it through the dialog's title bar, and waits until the back end account holds the
 * sign. The back end and its users part start once per class.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;

/**
 * Editing one's info: a sign typed into the edit page's sign dialog and saved becomes the
 * account's sign at the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditInfoTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aSavedSignReachesTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            // the page shows the avatar; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800025252", "editor");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("USER_UPDATE_PROFILE");
        // what the login does next: the user's info is fetched and kept
        UserModel meModel = MainLooperAwait.first(UserInfoCtrl.getUserInfo(null, me.id)).getData().user;
        // a user who never wrote a sign has none, and the page shows the default text
        meModel.description = null;
        // Stored before the page is built, so the page reads the cleared sign.
        UserManager.getInstance().updateUser(meModel);

        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        // One idle lets the page's posted work fill in the text.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.mine_like_default_description), ((TextView) activity.findViewById(R.id.txt_description)).getText().toString());
        activity.findViewById(R.id.description_edit).performClick();
        // The click just before opens this dialog, so it is the latest one.
        Dialog signDialog = ShadowDialog.getLatestDialog();
        ((EditText) signDialog.findViewById(R.id.edit)).setText("plays the drums");
        ((GlobalTitleBar) signDialog.findViewById(R.id.titlebar)).getRightSubTitle().performClick();

        // Polls the back end account for up to 30 s; if the sign never arrives, the assertion
        // below fails.
        long end = System.currentTimeMillis() + 30000;
        while (!"plays the drums".equals(users.account(me.id).description) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("plays the drums", users.account(me.id).description);
    }
}
