package com.quavatro.cyvozo.base.utils.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * RxJava's io and computation schedulers as executors: run a task now, after a delay or
 * periodically, each call answering the Subscription that cancels it.
 */
public final class RxExecutors implements Executor {

	public static final RxExecutors Io = new RxExecutors(Schedulers.io());
	public static final RxExecutors Computation = new RxExecutors(Schedulers.computation());

	private final Scheduler scheduler;

	private RxExecutors(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public Scheduler scheduler() {
		return scheduler;
	}

	@Override
	public void execute(Runnable command) {
		submit(command);
	}

	public Subscription submit(Runnable task) {
		return submit(toAction(task));
	}

	public Subscription submit(Action0 action) {
		Scheduler.Worker worker = scheduler.createWorker();
		worker.schedule(once(worker, action));
		return worker;
	}

	public Subscription delay(Runnable task, long delay, TimeUnit unit) {
		return delay(toAction(task), delay, unit);
	}

	public Subscription delay(Action0 action, long delay, TimeUnit unit) {
		Scheduler.Worker worker = scheduler.createWorker();
		worker.schedule(once(worker, action), delay, unit);
		return worker;
	}

	public Subscription schedulePeriodically(Runnable task, long initialDelay, long period, TimeUnit unit) {
		return schedulePeriodically(toAction(task), initialDelay, period, unit);
	}

	/**
	 * Runs action after initialDelay, then every period, until the answer is unsubscribed.
	 */
	public Subscription schedulePeriodically(Action0 action, long initialDelay, long period, TimeUnit unit) {
		Scheduler.Worker worker = scheduler.createWorker();
		worker.schedulePeriodically(action, initialDelay, period, unit);
		return worker;
	}

	private static Action0 toAction(final Runnable task) {
		return new Action0() {
			@Override
			public void call() {
				task.run();
			}
		};
	}

	/**
	 * Frees the worker once the single run is over.
	 */
	private static Action0 once(final Scheduler.Worker worker, final Action0 action) {
		return new Action0() {
			@Override
			public void call() {
				try {
					action.call();
				} finally {
					worker.unsubscribe();
				}
			}
		};
	}
}
