/*
 * Robolectric tests for PermissionHelper and the dialogs and events around it. They cover which
 * permissions of a set are still refused, how location counts, what each button of the
 * refused-permission dialog does, and how EventBus delivers grant events. Each check is driven by
 * the grant and deny lists on the shadowed application. The test object itself subscribes to the
 * default bus and collects every PermissionEvent it receives into events.
 */
package com.quavatro.cyvozo.mechanism.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private Application app;
    /**
     * Filled by onEvent in posting order. Subscribers named onEvent run on the posting thread in
     * this EventBus, so the list is complete as soon as post returns.
     */
    private final List<PermissionEvent> events = new ArrayList<>();

    /** EventBus subscriber. */
    public void onEvent(PermissionEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // The shadow of this application holds the granted and denied lists that every helper call
        // reads. ResourceUtils is initialised with it before any test runs.
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
    }

    @Test
    public void grantedPermissionsAreHeldAndOnlyTheRefusedOnesAreAskedAgain() {
        // Only RECORD_AUDIO is expected back in a one-element array, so every other entry of
        // LIVE_PERMISSIONS must read as granted here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);

        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                PermissionHelper.getDeniedPermissions(app, PermissionHelper.LIVE_PERMISSIONS));
        assertFalse(PermissionHelper.hasPermissions(app, PermissionHelper.LIVE_PERMISSIONS));

        // Granting the last refused permission gives an empty array, with length 0 rather than
        // null, and makes hasPermissions true.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        assertEquals(0, PermissionHelper.getDeniedPermissions(app, PermissionHelper.LIVE_PERMISSIONS).length);
        assertTrue(PermissionHelper.hasPermissions(app, PermissionHelper.LIVE_PERMISSIONS));
    }

    @Test
    public void locationCountsWhenEitherCoarseOrFineIsGranted() {
        // With both location permissions denied, hasLocationPermission is false and checkOp(0)
        // answers MODE_IGNORED.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(PermissionHelper.hasLocationPermission());
        assertEquals(AppOpsManager.MODE_IGNORED, PermissionHelper.checkOp(0));

        // Coarse alone is enough. Location becomes true and op 0 turns MODE_ALLOWED, while op 1
        // stays MODE_IGNORED, so the two op codes are not judged by the same grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        assertTrue(PermissionHelper.hasLocationPermission());
        assertEquals(AppOpsManager.MODE_ALLOWED, PermissionHelper.checkOp(0));
        assertEquals(AppOpsManager.MODE_IGNORED, PermissionHelper.checkOp(1));
    }

    @Test
    public void refusedDialogLeavesTheScreenOnCancelOnlyWhenAsked() {
        // Two separate activities, so the cancel of each dialog can be checked against its own
        // screen.
        Activity stays = Robolectric.buildActivity(Activity.class).setup().get();
        Activity leaves = Robolectric.buildActivity(Activity.class).setup().get();

        // The last argument decides whether the negative button finishes the activity. It is false
        // for stays here and true for leaves through NetworkState.showPermissionDialog.
        AlertDialog keep = PermissionHelper.showDeniedDialog(stays, PermissionHelper.getLiveDeniedTip(stays), "取消", false);
        keep.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog finish = NetworkState.showPermissionDialog(leaves, "photo", "取消", true);
        finish.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the dialog hands a button's click to its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();

        // isFinishing only shows that finish() was called; neither activity is destroyed in this
        // test.
        assertFalse(stays.isFinishing());
        assertTrue(leaves.isFinishing());
    }

    @Test
    public void goToSettingsOpensTheAppsDetails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The positive button is expected to start the system's app-details settings screen from
        // the dialog's activity. The started intent is read back from that activity's shadow.
        PermissionHelper.showDeniedDialog(activity, "tip", "取消", false)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void grantEventsCarryTheRequestCodeUnderBothNames() {
        // Registering makes the public onEvent of this object a subscriber. The finally block
        // unregisters it, so the default bus keeps no reference to this instance in later tests.
        EventBus.getDefault().register(this);
        try {
            EventBus.getDefault().post(new PermissionGrantedEvent(2));
            EventBus.getDefault().post(new NetworkStateEvent(1));
        } finally {
            EventBus.getDefault().unregister(this);
        }

        // Both event classes arrive through onEvent(PermissionEvent). PermissionGrantedEvent(2)
        // yields type 2 and code 2, and NetworkStateEvent(1) yields code 1, so the constructor
        // argument lands in code under both classes.
        assertEquals(2, events.size());
        assertEquals(2, events.get(0).type);
        assertEquals(2, events.get(0).code);
        assertEquals(1, events.get(1).code);
    }
}
