/*
 * Runs a task's background step synchronously on the test thread through a direct executor. It
 * then idles the main looper so the main-thread steps run. Finally it compares the recorded steps
 * in order.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A task whose background step is written under an older name (doInBackground2, as the WeChat
 * requests write it) still runs, and its progress and result reach the main-thread steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskTest {
	/**
	 * Runs each command on the caller's thread, so executeOnExecutor finishes the background work
	 * before it returns.
	 */
	private static final Executor DIRECT = new Executor() {
		@Override
		public void execute(Runnable command) {
			command.run();
		}
	};

	private static final class TokenRequest extends AsyncTask<String, Integer, Object> {
		/**
		 * Filled by the main-thread steps in the order they run.
		 */
		final List<String> steps = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			steps.add("pre");
		}

		@Override
		protected Object doInBackground2(String... params) {
			// Progress is reported from the background step; the test expects it as progress:50,
			// between pre and post.
			publishProgress(50);
			return "token:" + params[0];
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			steps.add("progress:" + values[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			steps.add("post:" + result);
		}
	}

	@Test
	public void olderBackgroundStepRunsAndResultReachesMainThread() {
		TokenRequest request = new TokenRequest();
		request.executeOnExecutor(DIRECT, "code1");
		// Drains the main looper, where the task's main-thread steps run, before the steps are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Trace: code1 becomes token:code1 in doInBackground2 and arrives unchanged at
		// onPostExecute.
		assertEquals("[pre, progress:50, post:token:code1]", request.steps.toString());
	}
}
