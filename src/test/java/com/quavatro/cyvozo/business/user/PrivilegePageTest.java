/*
 * Robolectric test of UserPrivilegeActivity against a local Backend with Users. The back-end
 * account gets two verification ids with 11 shown, and a matching UserModel with 11 selected is
 * handed to UserManager. The page is then opened through DMGT.openUserPrivilege with that list.
 * After laying the list out, the test picks the second row, saves, and waits until the back end
 * shows id 12 and a dialog is up. verify builds the list entries, shows searches views for a text,
 * and idleUntil drives the main looper while requests finish.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.portrait.UserPrivilegeActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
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

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privilege page as the mine page opens it (DMGT.openUserPrivilege with the user's
 * verifications): it lists them, and picking another one and saving makes the back end show that
 * one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivilegePageTest {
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

    /**
     * Checks done, then idles the main looper and sleeps 10 ms, for at most 30 seconds; a timeout
     * returns without failing and leaves it to the assertions after.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Builds one list entry; selected marks the verification the page starts with as chosen.
     */
    private static UserModel.VerifyInfo verify(int id, String reason, boolean selected) {
        UserModel.VerifyInfo info = new UserModel.VerifyInfo();
        info.id = id;
        info.reason = reason;
        info.is_selected = selected;
        return info;
    }

    /**
     * Searches view and its children depth-first for a TextView whose text equals text exactly,
     * returning true on the first match. For the list below, it walks the RecyclerView, then each
     * row, then the row's views until one reads 【night singer】.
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
    public void theChosenVerificationIsShownAfterSaving() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser("8613800017171", "medal holder");
        // Back-end side: the account holds ids 11 and 12 and shows 11, and saving must change
        // shownVerify to 12.
        me.verifyIds.add(11);
        me.verifyIds.add(12);
        me.shownVerify = 11;
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // App side: the same two verifications, with 11 selected, are given to UserManager as the
        // current user's model, so app and back end agree at the start.
        UserModel self = new UserModel();
        self.id = me.id;
        self.nick = me.nick;
        self.verify_list = new ArrayList<>();
        self.verify_list.add(verify(11, "official anchor", true));
        self.verify_list.add(verify(12, "night singer", false));
        UserManager.getInstance().updateUser(self);
        MainLooperAwait.fetchServiceInfo("USER_VERIFY_SELECT");

        // The start is made from the application, so the intent is read off the application's
        // shadow.
        DMGT.openUserPrivilege(app, self.verify_list, "");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserPrivilegeActivity.class.getName(), opened.getComponent().getClassName());
        UserPrivilegeActivity page = Robolectric.buildActivity(UserPrivilegeActivity.class, opened).setup().get();
        // One idle lets work posted during setup run before the list is read.
        ShadowLooper.idleMainLooper();

        RecyclerView list = (RecyclerView) page.findViewById(R.id.verity_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_medal_save).getVisibility());
        // The RecyclerView makes no row views until it is measured and laid out. 1080 by 1920
        // gives room for both rows, so the text search and findViewHolderForAdapterPosition(1)
        // find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The page shows each reason between 【 and 】.
        assertTrue(shows(list, "【night singer】"));
        // Position 1 is the entry with id 12, and clicking its row selects it before saving.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        page.findViewById(R.id.btn_medal_save).performClick();

        // Waits for both the stored choice and a dialog, since the save is answered only after the
        // looper runs; the dialog is expected to be the success dialog.
        idleUntil(() -> me.shownVerify == 12 && ShadowDialog.getLatestDialog() != null);
        assertEquals(12, me.shownVerify);
        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull("no success dialog", done);
        assertTrue(done.isShowing());
    }
}
