/*
 * Writes through one handle and reads through a fresh one made with the same key, often from the
 * other factory. This checks that both factories keep their values in one shared store.
 * Robolectric gives each test empty preferences. setUp gives the application to ResourceUtils and
 * AppContexts before any handle is made.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;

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
 * Values kept under a key: the default until a value is stored, then the stored value through
 * any handle on the same key, whichever name (LocalCacheFactory or EventCenter) made the handle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalCacheFactoryTest {

	@Before
	public void setUp() {
		ResourceUtils.init(RuntimeEnvironment.getApplication());
		AppContexts.setAppContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void defaultUntilStoredThenSharedByKey() {
		// 0 is the default passed in, and this key has not been written yet in this test.
		assertEquals(0L, LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L).get());
		// Written through getPrefLong and read back through createLong, which is a different
		// factory name for the same key.
		LocalCacheFactory.getPrefLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L).set(1234L);
		assertEquals(1234L, LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L).get());

		assertEquals("", LocalCacheFactory.create("addr", "").get());
		LocalCacheFactory.get("addr", "").set("[1]");
		// The default here is null, yet the stored value comes back, so the default only applies
		// when the key is missing.
		assertEquals("[1]", LocalCacheFactory.stringPreference("addr", null).get());
	}

	@Test
	public void eventCenterAndLocalCacheReadOneFile() {
		// TrackSession (LocalCacheFactory) and SessionManager (EventCenter) keep the same session key
		EventCenter.create("inke.track.session.manager.SESSION_ID", "").set("s-1");
		// Written through EventCenter and read through LocalCacheFactory, so the value crosses
		// between the two factories.
		assertEquals("s-1", LocalCacheFactory.dailyRecord("inke.track.session.manager.SESSION_ID", "").get());

		EventCenter.FlagValue giftSwitch = EventCenter.flag("sp_key_gift_switch", true);
		assertTrue(giftSwitch.isEnabled());
		// The flag handle's setter writes the same boolean that getFlagValue and booleanCache
		// read.
		giftSwitch.setEnabled(false);
		assertFalse(EventCenter.getFlagValue("sp_key_gift_switch", true).get());
		assertFalse(LocalCacheFactory.booleanCache("sp_key_gift_switch", true).get());

		EventCenter.EventChannel volume = EventCenter.getIntChannel("PREFER_AUDIO_PLAYLIST_VOLUME", 50);
		assertEquals(50, volume.get());
		volume.set(20);
		assertEquals(20, LocalCacheFactory.intPreference("PREFER_AUDIO_PLAYLIST_VOLUME", 50).get());

		EventCenter.Preference hide = EventCenter.create("LAST_HIDE", 7L);
		// commit on a fresh handle writes its default, 7, so the raw preferences return 7 instead
		// of their own fallback of 0.
		assertTrue(hide.commit());
		assertEquals(7L, EventCenter.preferences.get().getLong("LAST_HIDE", 0L));

		// getOrDefault returns its fallback until put stores a value, and the stored value after
		// that.
		assertEquals("built-in", EventCenter.getOrDefault("service_info", "built-in"));
		EventCenter.put("service_info", "{}");
		assertEquals("{}", EventCenter.getOrDefault("service_info", "built-in"));
		assertEquals("{}", EventCenter.sharedPref("service_info", "").get());
	}

	@Test
	public void storeKeepsAuthStateAndClearRestoresDefault() {
		LocalCacheFactory.Store store = LocalCacheFactory.create("user.42", false);
		assertFalse(store.isAuthed());
		store.setAuthed(true);
		// A new handle on the same key sees the stored true.
		assertTrue(LocalCacheFactory.create("user.42", false).isAuthed());

		LocalCacheFactory.IntPreference location = LocalCacheFactory.create("roam_location", 0);
		location.set(2);
		assertEquals(2, LocalCacheFactory.intPreference("roam_location", 0).get());
		// remove deletes the key, so get falls back to the default of 0.
		location.remove();
		assertEquals(0, location.get());

		LocalCacheFactory.DailyRecord record = LocalCacheFactory.get("USER_INFO_COMPLETION", "");
		// setLastDate stores a string that read returns through another handle on the same key.
		record.setLastDate("2026-12-14");
		assertEquals("2026-12-14", LocalCacheFactory.get("USER_INFO_COMPLETION", "").read());
		// clear brings back the empty default.
		record.clear();
		assertEquals("", record.get());
	}

	@Test
	public void handleOnItsOwnFileWritesThere() {
		SharedPreferences own = RuntimeEnvironment.getApplication().getSharedPreferences("duomi_share_preference", Context.MODE_PRIVATE);
		// This handle is bound to the separately opened file rather than to the shared store.
		LocalCacheFactory.PrefLong launchCount = LocalCacheFactory.create(own, "launch_count", 0L);
		launchCount.set(launchCount.get() + 1);
		assertEquals(1L, own.getLong("launch_count", 0L));
		// The shared store has no launch_count, so prefLong returns its default.
		assertEquals(0L, LocalCacheFactory.prefLong("launch_count", 0L).get());
	}

	@Test
	public void stringSetCacheGivesCopiesThatCanBeWrittenBack() {
		// With a null default, get returns null until a set has been stored.
		LocalCacheFactory.Cache viewed = LocalCacheFactory.createStringSetCache("TASK_CENTER_VIEWED_TASKS", null);
		assertNull(viewed.get());
		viewed.set(Collections.singleton("a"));
		Set<String> copy = viewed.get();
		// Changing the returned set does not change the stored one, so a change is saved only by
		// writing the set back, as below.
		copy.add("b");
		assertEquals(1, viewed.get().size());
		viewed.set(copy);
		assertTrue(viewed.get().contains("b"));
	}
}
