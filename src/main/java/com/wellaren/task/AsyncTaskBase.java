/*
 * Wraps one android.os.AsyncTask so that subclasses override plain hooks without generics, and
 * tracks a status that the hooks update.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background task run as android.os.AsyncTask runs it: onPreExecute and onPostExecute on the
 * UI thread, doInBackground on a background thread, the tasks one after another.
 */
public abstract class AsyncTaskBase {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public volatile Status status = Status.PENDING;

	/**
	 * There is one AsyncTask per instance, and an AsyncTask runs only once, so each AsyncTaskBase
	 * can be executed once; a second execute throws IllegalStateException.
	 */
	private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
		@Override
		protected void onPreExecute() {
			AsyncTaskBase.this.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			return AsyncTaskBase.this.doInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			AsyncTaskBase.this.onPostExecute(result);
			// Set after the subclass hook, so the status still reads RUNNING inside onPostExecute.
			status = AsyncTaskBase.Status.FINISHED;
		}

		@Override
		protected void onCancelled() {
			AsyncTaskBase.this.onCancelled();
			status = AsyncTaskBase.Status.FINISHED;
		}
	};

	public final void execute(Void... params) {
		status = Status.RUNNING;
		task.execute(params);
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
