package com.valmeza.android.storepulse.util;

import java.util.concurrent.Executor;

/**
 * Background task that keeps the params it was started with and passes them
 * on to the result callbacks.
 *
 * @param <Params>
 * 		Input params passed into {@link #execute(Object...)}.
 * @param <Progress>
 * 		Progress data of the task.
 * @param <Result>
 * 		Result of the task.
 */
public abstract class ParamsTask<Params, Progress, Result>
	extends BackgroundTask<Params, Progress, Result>
{
	/**
	 * Set by the execute overloads, so the callbacks always receive the params the task was
	 * started with.
	 */
	private Params[] params;

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The base handling runs first, then the subclass hook.
		onPostExecuteWithParams(result, params);
	}

	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		onCancelledWithParams(result, params);
	}

	/**
	 * Invoked after {@link #onPostExecute(Object)}.
	 *
	 * @param result
	 * 		Result of the task.
	 * @param params
	 * 		Input params the task was started with.
	 */
	protected void onPostExecuteWithParams(Result result, Params... params) { }

	/**
	 * Invoked after {@link #onCancelled(Object)}.
	 *
	 * @param result
	 * 		Result of the task.
	 * @param params
	 * 		Input params the task was started with.
	 */
	protected void onCancelledWithParams(Result result, Params... params) { }

	/**
	 * Params are stored before super.execute starts the task, so they are in place when the result
	 * callbacks fire.
	 */
	@Override
	public BackgroundTask<Params, Progress, Result> execute(Params... params) {
		this.params = params;
		return super.execute(params);
	}

	@SafeVarargs
	@Override
	public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		this.params = params;
		return super.executeOnExecutor(executor, params);
	}
}
