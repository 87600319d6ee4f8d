package com.quavatro.cyvozo.base.utils.preference;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.storage.LocalCacheFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Settings handles read their default until written, keep what is written across handles and
 * names, and the string-set cache hands out copies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoredValuesTest {

	@Before
	public void setUp() {
		AppContexts.setAppContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eventCenterHandlesPersistByKeyAcrossNames() {
		EventCenter.FlagValue giftSwitch = EventCenter.flag("sp_key_gift_switch", true);
		assertTrue(giftSwitch.isEnabled());
		giftSwitch.setEnabled(false);
		// another handle, under another class name, on the same key sees the write
		assertFalse(com.quavatro.cyvozo.base.utils.pref.EventCenter.getFlagValue("sp_key_gift_switch", true).get());
		assertFalse(com.quavatro.cyvozo.base.utils.event.EventCenter.flag("sp_key_gift_switch", true).get());

		EventCenter.EventChannel volume = EventCenter.getIntChannel("PREFER_AUDIO_PLAYLIST_VOLUME", 50);
		assertEquals(50, volume.get());
		volume.set(20);
		assertEquals(20, com.quavatro.cyvozo.base.utils.storage.EventCenter.getIntChannel("PREFER_AUDIO_PLAYLIST_VOLUME", 50).get());

		EventCenter.Preference hide = EventCenter.create("LAST_HIDE", 7L);
		assertTrue(hide.commit());
		assertEquals(7L, EventCenter.preferences.get().getLong("LAST_HIDE", 0L));

		assertEquals("built-in", EventCenter.getOrDefault("service_info", "built-in"));
		EventCenter.put("service_info", "{}");
		assertEquals("{}", EventCenter.getOrDefault("service_info", "built-in"));
		assertEquals("{}", EventCenter.sharedPref("service_info", "").get());
	}

	@Test
	public void localCacheValuesKeepTheirFileAndCanBeCleared() {
		LocalCacheFactory.DailyRecord record = LocalCacheFactory.get("USER_INFO_COMPLETION", "");
		record.setLastDate("2026-12-14");
		assertEquals("2026-12-14", com.quavatro.cyvozo.base.utils.io.LocalCacheFactory.get("USER_INFO_COMPLETION", "").read());
		record.clear();
		assertEquals("", record.get());

		SharedPreferences own = RuntimeEnvironment.getApplication().getSharedPreferences("duomi_share_preference", Context.MODE_PRIVATE);
		LocalCacheFactory.PrefLong launchCount = LocalCacheFactory.create(own, "launch_count", 0L);
		launchCount.set(launchCount.get() + 1);
		assertEquals(1L, own.getLong("launch_count", 0L));
	}

	@Test
	public void stringSetCacheGivesCopiesThatCanBeWrittenBack() {
		LocalCacheFactory.Cache viewed = LocalCacheFactory.createStringSetCache("TASK_CENTER_VIEWED_TASKS", null);
		assertNull(viewed.get());
		viewed.set(Collections.singleton("a"));
		Set<String> copy = viewed.get();
		copy.add("b");
		assertEquals(1, viewed.get().size());
		viewed.set(copy);
		assertTrue(viewed.get().contains("b"));
	}
}
