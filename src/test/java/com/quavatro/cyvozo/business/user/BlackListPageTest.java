/*
 * Blocks two users through the app's blacklist manager, opens the blacklist page, and checks that
 * it lists both. It then long-presses the first row, confirms, and expects exactly that user to be
 * unblocked at the back end and one row to remain. The back end starts once per class. The test
 * sets up the contexts, Fresco, permissions, three accounts and the login itself. idleUntil pumps
 * the main looper until a condition holds or 30 s pass.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.blacklist.ui.BlackListActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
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
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blacklist page: it lists the users the back end keeps blocked for the user, and a long
 * press, once confirmed, unblocks that user and takes the row off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlackListPageTest {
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
     * Returns silently at the deadline; the assertions after the call report the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void listsTheBlockedUsersAndAConfirmedLongPressUnblocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            // the rows show avatars; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
        // the start asks for these; pages load on resume only with them
        shadowOf(app).grantPermissions(NetworkState.PERMISSIONS);
        // One account that logs in and two that it blocks.
        Users.Account me = users.addUser("8613800018181", "keeper");
        Users.Account loud = users.addUser("8613800019191", "loud");
        Users.Account rude = users.addUser("8613800020202", "rude");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        MainLooperAwait.fetchServiceInfo("USER_BLACKLIST");
        // Blocks through the app's own manager rather than by seeding the back end, and waits for
        // the first result before the page opens.
        MainLooperAwait.first(BlackManager.getInstance().pushInBlack(new ArrayList<>(Arrays.asList(loud.id, rude.id)), null, null));

        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.blacklist_listview);
        // The adapter may still be null until the first load answers.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // Ids are read from the rows rather than assumed, because the test does not fix the order
        // the back end returns.
        int first = ((UserModel) list.getAdapter().getItem(0)).id;
        int second = ((UserModel) list.getAdapter().getItem(1)).id;

        // The listener is called directly for position 0, with no row view, instead of a touch
        // event.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The confirmation is the latest dialog; its right button confirms the unblock.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_right).performClick();
        // Waits until both the back end and the list reflect the unblock.
        idleUntil(() -> !users.isBlocked(me.id, first) && list.getAdapter().getCount() == 1);

        assertFalse(users.isBlocked(me.id, first));
        // The other user staying blocked shows that only the pressed row was affected.
        assertTrue(users.isBlocked(me.id, second));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second, ((UserModel) list.getAdapter().getItem(0)).id);
    }
}
