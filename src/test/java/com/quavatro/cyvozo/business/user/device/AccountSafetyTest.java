/*
 * Drives the account safety screen, the device list and the first-time phone code check against a
 * local back end shared by both tests. Users keeps each account's bound phone, devices, protection
 * flags and texted codes. start prepares the Robolectric application and grants the permissions,
 * and logIn opens a back end session for an account and gives it to UserManager; both run before
 * any screen is built. Each screen is built with Robolectric from the intent the app started, read
 * from the application's or activity's shadow, and that intent's target is checked before it is
 * followed. The second test also hands the code page's result back to the device list to see the
 * switch update.
 */
package com.quavatro.cyvozo.business.user.device;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.device.DeviceFirstTelVertifyActivity;
import com.quavatro.cyvozo.business.user.account.device.DeviceModel;
import com.quavatro.cyvozo.business.user.account.device.DeviceSafeNetManager;
import com.quavatro.cyvozo.business.user.account.device.DeviceSecurityInfoResultModel;
import com.quavatro.cyvozo.business.user.account.device.DevicesAdapter;
import com.quavatro.cyvozo.business.user.account.device.UserDeviceSafeActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserAccountSafeActivity;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;

import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account and device safety (UserAccountSafeActivity, which no screen of the tree opens: started
 * here by its intent with the device info the back end gives): with a bound phone and device
 * protection on, the level reads high; the device row opens the device list (DMGT.openDeviceSafeInfo)
 * with the devices the account logged in from. Turning the protection on for the first time asks for
 * the code texted to the account's phone (DeviceFirstTelVertifyActivity); with it the back end
 * turns the protection on and the switch reads on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSafetyTest {
    /**
     * Shared by both tests; each test adds its own account with its own phone number.
     */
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
     * Setup both tests share; it returns the application so the tests can read strings and the
     * intents that were started.
     */
    private static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // the start asks for these; without them the screens' views are not resumed
        shadowOf(app).grantPermissions(NetworkState.PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return app;
    }

    /**
     * Opens a back end session for the account, hands it to UserManager and refreshes the HTTP
     * parameters so later requests carry it.
     */
    private static void logIn(Users.Account account) {
        LoginResultModel login = new LoginResultModel();
        login.uid = account.id;
        login.session = users.openSession(account);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
    }

    @Test
    public void theSafetyPageShowsTheLevelAndListsTheAccountsDevices() throws Exception {
        Application app = start();
        Users.Account me = users.addUser("8613800017001", "safe");
        // Binds country code 86 and the number to the account and guards its devices; together
        // these make the level read high.
        users.protectDevices(me, "86", "13800017001");
        // Two devices whose names the device list must show.
        users.addDevice(me, "dev-phone", "Pixel");
        users.addDevice(me, "dev-pad", "Tab");
        logIn(me);
        // the phone login keeps the bound number for the account
        CommonUtils.savePhoneForUser("8613800017001", me.id);
        // Fetches the service info that gives the device security request its host.
        MainLooperAwait.fetchServiceInfo("DEVICESECURITY_INFO");

        // The page is started with the back end's own device info answer, the data the app would
        // pass it.
        BeanResponse<DeviceSecurityInfoResultModel> info = MainLooperAwait.first(DeviceSafeNetManager.getDeviceSecurityInfo(null));
        Intent intent = new Intent(app, UserAccountSafeActivity.class);
        // The cast selects the Parcelable overload of putExtra for the USER_DEV_INFO extra.
        intent.putExtra("USER_DEV_INFO", (Parcelable) info.getData());
        UserAccountSafeActivity page = Robolectric.buildActivity(UserAccountSafeActivity.class, intent).setup().get();

        assertEquals(app.getString(R.string.account_safe_level_high), ((TextView) page.findViewById(R.id.tv_safe_level)).getText().toString());
        // The bound phone shows as +86 and then 13800017001 with its middle four digits masked:
        // 138, ****, 7001.
        assertEquals("+86138****7001", ((TextView) page.findViewById(R.id.tv_bind_state)).getText().toString());
        assertEquals(app.getString(R.string.open_dev_safe), ((TextView) page.findViewById(R.id.tv_dev_safe_state)).getText().toString());

        View deviceRow = page.findViewById(R.id.rl_dev_bind);
        assertEquals(View.VISIBLE, deviceRow.getVisibility());
        deviceRow.performClick();
        // The row starts the list through the main looper, so the test waits until an intent is
        // queued and then takes it.
        MainLooperAwait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent devices = shadowOf(app).getNextStartedActivity();
        assertEquals(UserDeviceSafeActivity.class.getName(), devices.getComponent().getClassName());

        // The list is built from the very intent the row started.
        UserDeviceSafeActivity list = Robolectric.buildActivity(UserDeviceSafeActivity.class, devices).setup().get();
        assertTrue(((ToggleButton) list.findViewById(R.id.toggle_dev)).isChecked());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rc_devices);
        // Comparing TreeSets ignores the order of the rows.
        Set<String> names = new TreeSet<>();
        for (Object item : ((DevicesAdapter) rows.getAdapter()).getItems()) {
            names.add(((DeviceModel) item).getDev_name());
        }
        Set<String> expected = new TreeSet<>();
        expected.add("Pixel");
        expected.add("Tab");
        assertEquals(expected, names);
    }

    @Test
    public void turningProtectionOnFirstAsksForThePhonesCode() throws Exception {
        Application app = start();
        Users.Account me = users.addUser("8613800017002", "careful");
        // protectDevices binds the phone; both flags are then cleared, so protection starts off
        // and has never been on, the case that asks for the texted code.
        users.protectDevices(me, "86", "13800017002");
        me.deviceSecurity = false;
        me.everProtected = false;
        users.addDevice(me, "dev-phone", "Pixel");
        logIn(me);
        MainLooperAwait.fetchServiceInfo("TURN_DEVICESECURITY");

        // the safety page's device row
        DMGT.openDeviceSafeInfo(app);
        // The device list is started through the main looper, so the test waits for its intent
        // first.
        MainLooperAwait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        UserDeviceSafeActivity list = Robolectric.buildActivity(UserDeviceSafeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ToggleButton protect = (ToggleButton) list.findViewById(R.id.toggle_dev);
        // The switch starts unchecked, matching the cleared flag.
        assertFalse(protect.isChecked());

        // The click raises a dialog once the looper runs; its right button confirms and starts the
        // code page for a result.
        protect.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        // The request for a result is read from the list's shadow, because the list is the
        // activity that asked for it.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DeviceFirstTelVertifyActivity.class.getName(), asked.intent.getComponent().getClassName());

        DeviceFirstTelVertifyActivity verify = Robolectric.buildActivity(DeviceFirstTelVertifyActivity.class, asked.intent).setup().get();
        // The countdown button asks the back end to text a code; the wait ends once Users holds a
        // code for the number.
        verify.findViewById(R.id.check_bind_count_down).performClick();
        MainLooperAwait.until(() -> users.codeFor("8613800017002") != null);
        // the page keeps the code request's id from its answer, which comes through the main looper
        long settle = System.currentTimeMillis() + 1000;
        // Lets about one more second of wall time pass while the main looper keeps running.
        MainLooperAwait.until(() -> System.currentTimeMillis() > settle);
        ((android.widget.EditText) verify.findViewById(R.id.et_verify_code)).setText(users.codeFor("8613800017002"));
        // Submits the texted code; the wait below ends when the code page finishes.
        verify.findViewById(R.id.rbtn).performClick();
        MainLooperAwait.until(() -> verify.isFinishing());

        // Reads the back end's flag on the account directly, so this shows the protection was
        // turned on there.
        assertTrue(me.deviceSecurity);
        // The two activities were built apart, so the code page's result code and intent are
        // handed to the list by hand, and the list then checks the switch.
        shadowOf(list).receiveResult(asked.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertTrue(protect.isChecked());
    }
}
