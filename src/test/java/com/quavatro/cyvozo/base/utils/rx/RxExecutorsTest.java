/*
 * Checks RxExecutors' computation and io helpers using real time waits. delay and
 * schedulePeriodically return a Subscription whose unsubscribe cancels the work. Latches bound
 * each wait, so a stalled scheduler fails the test instead of hanging it.
 */
package com.quavatro.cyvozo.base.utils.rx;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;
import rx.functions.Action0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The room timers and heartbeats rest on these: a delayed task runs once unless cancelled first,
 * a periodic task repeats until its subscription is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxExecutorsTest {

	@Test
	public void delayedTaskRunsOnceAndCancelStopsIt() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		// delay takes a Runnable here and an Action0 below.
		RxExecutors.Computation.delay(new Runnable() {
			@Override
			public void run() {
				ran.countDown();
			}
		}, 10, TimeUnit.MILLISECONDS);
		assertTrue(ran.await(2, TimeUnit.SECONDS));

		final AtomicInteger cancelledRuns = new AtomicInteger();
		Subscription cancelled = RxExecutors.Computation.delay(new Action0() {
			@Override
			public void call() {
				cancelledRuns.incrementAndGet();
			}
		}, 200, TimeUnit.MILLISECONDS);
		// Cancels well before the 200 ms delay ends; the 400 ms sleep leaves time for the task to
		// have run had the cancel not held.
		cancelled.unsubscribe();
		Thread.sleep(400);
		assertEquals(0, cancelledRuns.get());
	}

	@Test
	public void periodicTaskRepeatsUntilUnsubscribed() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch three = new CountDownLatch(3);
		// Starts at once and repeats every 20 ms, so three runs take about 40 ms, far under the
		// two-second limit.
		Subscription ticking = RxExecutors.Computation.schedulePeriodically(new Runnable() {
			@Override
			public void run() {
				runs.incrementAndGet();
				three.countDown();
			}
		}, 0, 20, TimeUnit.MILLISECONDS);
		assertTrue(three.await(2, TimeUnit.SECONDS));
		ticking.unsubscribe();
		assertTrue(ticking.isUnsubscribed());
		int afterCancel = runs.get();
		Thread.sleep(150);
		// One extra run is tolerated, since a tick already under way when unsubscribe is called
		// may still finish.
		assertTrue(runs.get() <= afterCancel + 1);
	}

	@Test
	public void ioTaskRunsOffTheCallingThread() throws Exception {
		final Thread caller = Thread.currentThread();
		final CountDownLatch ran = new CountDownLatch(1);
		// A one-element array lets the anonymous Runnable write a result that the test thread
		// reads after the latch opens.
		final boolean[] sameThread = {true};
		RxExecutors.Io.execute(new Runnable() {
			@Override
			public void run() {
				sameThread[0] = Thread.currentThread() == caller;
				ran.countDown();
			}
		});
		assertTrue(ran.await(2, TimeUnit.SECONDS));
		assertFalse(sameThread[0]);
	}
}
