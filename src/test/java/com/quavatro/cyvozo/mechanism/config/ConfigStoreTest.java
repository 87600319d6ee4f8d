/*
 * Checks the app's settings stores against Robolectric's SharedPreferences. PreferenceManager
 * writes go to the "inke_preference" file and read back through both the manager and the raw
 * preferences. AppPreferences, PreferenceStore and PreferenceManager are checked to see one value.
 * Pickles store objects as JSON and read them back by type. AppConfig derives the channel and
 * environment and is marked launched by StartupHelper.init.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.app.Application;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.preference.AppPreferences;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.preference.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
    }

    @Test
    public void settingsAreWrittenToTheSettingsFileAndReadBack() {
        // Values stay pending until commit, whose true result means they were written.
        PreferenceManager.getInstance().putInt("select_nearby_gener", 1);
        PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP", "110000");
        PreferenceManager.getInstance().put("UPLOAD_PACKAGE_TIME", 1700000000L);
        assertTrue(PreferenceManager.getInstance().commit());

        // What is on disk, read without the PreferenceManager.
        assertEquals(1, app.getSharedPreferences("inke_preference", Context.MODE_PRIVATE).getInt("select_nearby_gener", 3));
        // Each default passed here differs from the value written, so a missing key would fail the
        // check.
        assertEquals(1, PreferenceManager.getInstance().getInt("select_nearby_gener", 3));
        assertEquals("110000", PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0"));
        assertEquals(1700000000L, PreferenceManager.getInstance().get("UPLOAD_PACKAGE_TIME", 0L));
    }

    @Test
    public void missingSettingsGiveTheDefaultAndRemovedOnesAreGone() {
        // The key is never written, so the default 3 comes back.
        assertEquals(3, PreferenceManager.getInstance().getInt("never_written", 3));

        PreferenceManager.getInstance().putBoolean("OPERATION_TAB", true);
        PreferenceManager.getInstance().remove("OPERATION_TAB");

        // The default false is the only way to get false here; if the remove were lost, true would
        // come back.
        assertFalse(PreferenceManager.getInstance().getBoolean("OPERATION_TAB", false));
    }

    @Test
    public void everyNameOfTheSettingsSharesOneStore() {
        // Written under one name and read under two others, each with default true, so false can
        // only come from the shared write.
        AppPreferences.getInstance().putBoolean("first_create_room", false);

        assertFalse(PreferenceStore.getInstance().getBoolean2("first_create_room", true));
        assertFalse(PreferenceManager.getInstance().getBoolean("first_create_room", true));
    }

    @Test
    public void picklesKeepObjectsAsJsonAndReadThemBackAsTheirType() {
        // put returns the pickle itself, so commit chains on it.
        Pickles.getDefaultPickle().put("subTabs.cache", Arrays.asList("hot", "near")).commit();

        // The anonymous TypeToken subclass keeps the generic List<String> type for the JSON read.
        List<String> tabs = Pickles.getDefaultPickle().get("subTabs.cache", new TypeToken<List<String>>() {
        }.getType());

        assertEquals(Arrays.asList("hot", "near"), tabs);
        // This key is not written by this test; the check only needs a stored or default true.
        assertTrue(Pickles.getDefaultPickle().get("BUBBLE_ALLOW_ANIM", true));
        // A key with no stored value read by type gives null.
        assertNull(Pickles.getDefaultPickle().get("launch_data_to_disk", new TypeToken<List<String>>() {
        }.getType()));
    }

    @Test
    public void appConfigReadsTheChannelAndMarksTheStart() {
        assertEquals(ChannelConfig.getChannelCode(), AppConfig.getAppChannel());
        assertEquals(AppConfig.isTestEnv(), !AppConfig.isPublicEnv());

        // startupFlag is cleared first, so init runs from a not-started state before launched and
        // setting are checked.
        AppConfig.startupFlag.set(false);
        com.quavatro.cyvozo.mechanism.helper.StartupHelper.init();

        assertTrue(AppConfig.launched.get());
        assertTrue(AppConfig.setting.getValue());
    }
}
