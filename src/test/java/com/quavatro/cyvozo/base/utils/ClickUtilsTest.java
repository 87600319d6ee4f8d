package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.os.SystemClock;

import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The repeated-tap rule: a tap within the window of the last accepted tap on the same target is
 * dropped; other targets and taps after the window pass. (Robolectric's SystemClock.sleep moves
 * its clock without waiting.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickUtilsTest {

	@Test
	public void secondTapWithinWindowIsDroppedAndLaterTapPasses() {
		Object button = new Object();
		assertFalse(ClickUtils.isFastDoubleClick(button));
		SystemClock.sleep(200);
		assertTrue(ClickUtils.isFastDoubleClick(button));
		// The dropped tap does not move the window: 550 ms after the accepted one passes.
		SystemClock.sleep(350);
		assertFalse(ClickUtils.isFastDoubleClick(button));
	}

	@Test
	public void targetsAreCountedApart() {
		Object first = new Object();
		Object second = new Object();
		assertTrue(ClickUtils.isValidClick(first));
		assertTrue(ClickUtils.isValidClick(second));
		assertFalse(ClickUtils.isValidClick(first));
	}

	@Test
	public void givenWindowAndClickFilterDefaultOfOneSecond() {
		Object view = new Object();
		assertFalse(ClickFilter.isFastClick(view));
		SystemClock.sleep(700);
		assertTrue(ClickFilter.isFastClick(view));
		SystemClock.sleep(400);
		assertFalse(ClickFilter.isFastClick(view));

		Object other = new Object();
		assertFalse(ClickUtils.isFastClick(100L, other));
		SystemClock.sleep(150);
		assertFalse(ClickUtils.isFastClick(100L, other));
	}
}
