/*
 * Uses real threads and wall-clock waits. Each task counts its runs in an AtomicInteger and counts
 * down a latch. The test thread waits on the latch with a timeout, then sleeps and checks that no
 * further runs have happened. Every test cancels or shuts down its timer at the end.
 */
package com.quavatro.cyvozo.base.utils;

import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.concurrent.timer.RepeatingTimer;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The timers run tasks on their own thread: once after a delay, or again and again; a cancelled
 * task or timer runs no more, and a cancelled timer can be used again.
 */
public class DelayedTaskRunnerTest {

	/**
	 * The counter and latch are thread-safe, so the timer thread can update them while the test
	 * thread reads them.
	 */
	private static DelayedRunnable counting(final AtomicInteger runs, final CountDownLatch latch) {
		return new DelayedRunnable() {
			@Override
			public void run() {
				runs.incrementAndGet();
				latch.countDown();
			}
		};
	}

	@Test
	public void oneShotRunsOnceAfterDelay() throws InterruptedException {
		DelayedTaskRunner runner = new DelayedTaskRunner();
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch latch = new CountDownLatch(1);
		long start = System.nanoTime();
		runner.schedule(counting(runs, latch), 100);
		// The 2 s cap keeps a stalled timer from hanging the test.
		assertTrue(latch.await(2, TimeUnit.SECONDS));
		// The lower bound is 90 ms for a 100 ms delay, which allows for coarse timer resolution.
		assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 90);
		// Waiting longer than the delay again shows that a one-shot task does not repeat.
		Thread.sleep(150);
		assertEquals(1, runs.get());
		runner.cancel();
	}

	@Test
	public void repeatingRunsUntilTaskCancelled() throws InterruptedException {
		RepeatingTimer timer = new RepeatingTimer();
		AtomicInteger runs = new AtomicInteger();
		CountDownLatch latch = new CountDownLatch(3);
		DelayedRunnable task = counting(runs, latch);
		// The first run happens at once and then every 20 ms after; the latch opens after the
		// third run.
		timer.schedule(task, 0, 20);
		assertTrue(latch.await(2, TimeUnit.SECONDS));
		task.cancel();
		// A run already under way when cancel is called may still finish within these 60 ms, so
		// the count is taken only afterwards.
		Thread.sleep(60);
		int afterCancel = runs.get();
		Thread.sleep(100);
		assertEquals(afterCancel, runs.get());
		timer.cancel();
	}

	@Test
	public void cancelledRunnerDropsPendingTasksAndCanBeUsedAgain() throws InterruptedException {
		DelayedTaskRunner runner = new DelayedTaskRunner();
		AtomicInteger runs = new AtomicInteger();
		// This latch is not expected to open; the await below times out at 250 ms, well past the
		// 100 ms delay.
		CountDownLatch never = new CountDownLatch(1);
		runner.schedule(counting(runs, never), 100);
		runner.cancel();
		assertFalse(never.await(250, TimeUnit.MILLISECONDS));
		assertEquals(0, runs.get());

		CountDownLatch again = new CountDownLatch(1);
		// Scheduling after cancel must work again on the same runner.
		runner.schedule(counting(runs, again), 10);
		assertTrue(again.await(2, TimeUnit.SECONDS));
		runner.shutdown();
	}
}
