/*
 * Seeds a live room on a Backend from startAll with the Rooms part, signs in user 532, fetches the
 * LIVE_STAT service info, then puts a command holding the live's id on the clipboard.
 * MainFrames.show builds MainActivity, and MainFrames.until waits for a dialog naming host531.
 * Confirming that dialog must start RoomActivity with the live's id in its bundle. The back end is
 * shared by the class and stopped after it.
 */
package com.quavatro.cyvozo.business.inkecommand;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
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

import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The command entry: a live's command copied in another app (its id between two key marks) is
 * read from the clipboard as the start's main screen resumes; the back end tells the live and
 * that it is on, a dialog names its host, and "look" opens the room. The clipboard is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class InkeCommandTest {
    private static Backend backend;
    private static String liveId;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        // openRoom returns the live id that goes into the command and is checked at the end.
        // host531 is the name the dialog has to show.
        liveId = backend.part(Rooms.class).openRoom("night talk", "Suzhou", "chat", 531, "host531");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void copiedCommandOffersTheLiveAndOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        shadowOf(app).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        LoginResultModel login = new LoginResultModel();
        login.uid = 532;
        login.session = "s532";
        UserManager.getInstance().onLogin(login);
        MainLooperAwait.fetchServiceInfo("LIVE_STAT");

        // The id is UTF-8 bytes in Base64 with NO_WRAP, so no line break lands between the marks.
        // An id of abc, for example, would put YWJj between the two marks after the text come and
        // watch.
        String command = "come and watch \uD83D\uDD11"
                + Base64.encodeToString(liveId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\uD83D\uDD11";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("command", command));

        MainFrames.show(Robolectric.buildActivity(MainActivity.class));
        // The condition holds only when the newest dialog is showing, has a txt_content view and
        // that view's text contains host531. until's result feeds the assertion.
        assertTrue("no dialog offers the live", MainFrames.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txt_content) != null
                    && ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString().contains("host531");
        }));
        // the command is handled once
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The dialog found by the wait is taken again and its confirm button, an id from the
        // common module's resources, is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.quavatro.cyvozo.common.R.id.btn_confirm).performClick();
        final Intent[] room = new Intent[1];
        // Each pass drains every queued started intent and keeps the latest RoomActivity one,
        // skipping any other activity. This until's result is not checked; assertNotNull below
        // reports a timeout.
        MainFrames.until(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (RoomActivity.class.getName().equals(next.getComponent().getClassName())) {
                    room[0] = next;
                }
            }
            return room[0] != null;
        });
        assertNotNull("look opened no room", room[0]);
        // The live arrives as a LiveParcelableParam under live_info inside the bundle_extra
        // bundle, and its id must equal the seeded live's.
        LiveParcelableParam live = room[0].getBundleExtra("bundle_extra").getParcelable("live_info");
        assertEquals(liveId, live.id);
    }
}
