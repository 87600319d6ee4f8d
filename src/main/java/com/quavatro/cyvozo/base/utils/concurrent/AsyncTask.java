package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.Executor;

/**
 * android.os.AsyncTask with the app's executors: the background step runs on an executor, the
 * others on the main thread. A subclass writes its background step as doInBackground (or under
 * one of its older names, doInBackground2 or doInBackground3).
 */
public class AsyncTask<Params, Progress, Result> {

	private final Task task = new Task();

	private final class Task extends android.os.AsyncTask<Params, Progress, Result> {
		@Override
		protected void onPreExecute() {
			AsyncTask.this.onPreExecute();
		}

		@SafeVarargs
		@Override
		protected final Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@SafeVarargs
		@Override
		protected final void onProgressUpdate(Progress... values) {
			AsyncTask.this.onProgressUpdate((Object[]) values);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled(Result result) {
			AsyncTask.this.onCancelled(result);
		}

		@SafeVarargs
		final void progress(Progress... values) {
			publishProgress(values);
		}
	}

	protected void onPreExecute() {
	}

	@SuppressWarnings("unchecked")
	protected Result doInBackground(Params... params) {
		return doInBackground2(params);
	}

	@SuppressWarnings("unchecked")
	protected Result doInBackground2(Params... params) {
		return doInBackground3(params);
	}

	@SuppressWarnings("unchecked")
	protected Result doInBackground3(Params... params) {
		return null;
	}

	/**
	 * Gets the values given to publishProgress, on the main thread.
	 */
	protected void onProgressUpdate(Object... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
	}

	/**
	 * Hands progress to onProgressUpdate on the main thread.
	 */
	@SuppressWarnings("unchecked")
	protected final void publishProgress(Progress... values) {
		task.progress(values);
	}

	/**
	 * Runs on the app's serial executor: tasks started this way run one after another.
	 */
	@SuppressWarnings("unchecked")
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		task.executeOnExecutor(android.os.AsyncTask.SERIAL_EXECUTOR, params);
		return this;
	}

	@SuppressWarnings("unchecked")
	public final AsyncTask<Params, Progress, Result> execute2(Params... params) {
		return execute(params);
	}

	/**
	 * Runs on the shared background pool, side by side with other tasks.
	 */
	@SuppressWarnings("unchecked")
	public final AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
		task.executeOnExecutor(ThreadUtils.executor.get(), params);
		return this;
	}

	@SuppressWarnings("unchecked")
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		task.executeOnExecutor(executor, params);
		return this;
	}

	@SuppressWarnings("unchecked")
	public final AsyncTask<Params, Progress, Result> executeOn(Executor executor, Params... params) {
		task.executeOnExecutor(executor, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return task.isCancelled();
	}
}
