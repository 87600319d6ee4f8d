package com.quavatro.cyvozo.business.user;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.login.LoginModule;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging out from the settings (the app's blive://pname=setting link): the session ends and the
 * login dialog opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsLogoutTest {

    @Test
    public void logoutEndsTheSessionAndOpensThePhoneLogin() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        new LoginModule().onAppAttach(app);
        LoginResultModel login = new LoginResultModel();
        login.uid = 7301;
        login.session = "session-7301";
        UserManager.getInstance().onLogin(login);
        assertTrue(UserManager.getInstance().isLoggedIn());

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.openLink(from, "blive://pname=setting", "hall");
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(UserSettingActivity.class.getName(), opened.getComponent().getClassName());
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, opened).setup().get();

        settings.findViewById(R.id.btn_logout).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(UserManager.getInstance().isLoggedIn());
        Intent next = shadowOf(settings).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(LoginDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
