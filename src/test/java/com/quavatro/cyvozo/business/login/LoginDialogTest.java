/*
 * Opens the login dialog the way LoginService does for a signed-out user and presses each of its
 * four buttons in turn. The phone button must start PhoneLoginActivity. QQ and Weibo must each end
 * in the login_fail toast, read by latestToastText. WeChat must show a dialog holding the
 * share_fail_not_install_tip text, found by shows. textIn and shows walk the view trees of the
 * toast and the dialog, since the text may sit inside a custom layout.
 */
package com.quavatro.cyvozo.business.login;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.login.ui.PhoneLoginActivity;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login dialog as a visitor reaches it (the login service, as the visitor check calls it): the
 * phone button opens the phone login page; QQ and Weibo, whose SDKs are not on this phone, end in
 * the login-failed toast; WeChat, not installed, asks the user to install it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginDialogTest {

    /**
     * Idles the main looper for 300 ms so a toast posted there gets shown. It then reads the text
     * from the toast's custom view when it has one, and otherwise from ShadowToast's record of the
     * text.
     */
    private static String latestToastText() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : textIn(toast.getView());
    }

    /**
     * Returns the text of the first TextView met depth-first, skipping children whose text is
     * empty or null. A TextView passed in directly is returned even when empty, and any other view
     * gives null.
     */
    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Unlike a contains check, this needs a TextView whose whole text equals the string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eachWayInLeadsWhereItsSdkLets() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // Clears any user an earlier test left in the shared UserManager, so the dialog is reached
        // as a visitor would reach it.
        UserManager.getInstance().logout();
        new LoginModule().onAppAttach(app);

        ServiceCenter.get(LoginService.class).loginWithAccount(app, "home_follow");
        // Only this first start is read from the application's shadow; later starts are read from
        // the dialog activity's own shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), opened.getComponent().getClassName());
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, opened).setup().get();

        dialog.findViewById(R.id.btn_phone_first).performClick();
        Intent phone = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), phone.getComponent().getClassName());
        // The FROM_PHONE_LOGIN extra tells the phone page it was opened from the login dialog.
        assertEquals("FROM_LOGIN_DIALOG", phone.getStringExtra("FROM_PHONE_LOGIN"));

        String loginFailed = app.getString(R.string.login_fail);
        dialog.findViewById(R.id.btn_qq_first).performClick();
        assertEquals(loginFailed, latestToastText());

        // Without this reset, the toast left by the QQ click could satisfy the Weibo check.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_weibo_first).performClick();
        assertEquals(loginFailed, latestToastText());

        dialog.findViewById(R.id.btn_weixin_first).performClick();
        // Runs the posted main-looper work so the install tip is shown before the latest dialog is
        // read.
        ShadowLooper.idleMainLooper();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull("no install tip", tip);
        assertTrue(tip.isShowing());
        assertTrue(shows(tip.getWindow().getDecorView(), app.getString(R.string.share_fail_not_install_tip)));
    }
}
