/*
 * Runs doInBackground on an executor thread and delivers progress, the result or the cancellation
 * to the main looper through one shared Handler. A task runs only once: executeOnExecutor moves it
 * from PENDING to RUNNING, calls onPreExecute on the calling thread and wraps the work in a
 * FutureTask whose done hook posts the outcome. The main thread then marks the task FINISHED and
 * calls onPostExecute or onCancelled. Every instance execute variant funnels into
 * executeOnExecutor; the static execute simply hands a plain Runnable to the cached pool.
 */
package com.valmeza.android.storepulse.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task run off the UI thread with its start, progress and result reported on the main looper,
 * in the manner of AsyncTask, but with execute open to subclasses and the app's shared executors.
 *
 * @param <Params>   Input params passed into {@link #execute(Object...)}.
 * @param <Progress> Progress data of the task.
 * @param <Result>   Result of the task.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    /** Runs tasks one after the other. */
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * These aliases share EXECUTOR's one thread, so tasks sent through any of them queue behind
     * one another.
     */
    public static final Executor executor = EXECUTOR;
    public static final Executor TASK_EXECUTOR = EXECUTOR;
    /** Runs tasks in parallel. */
    public static final Executor POOL_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * The same cached pool, which adds threads as needed, so tasks on it do not wait for each
     * other.
     */
    public static final Executor DEFAULT_EXECUTOR = POOL_EXECUTOR;
    /** Calendar reads run apart from the other tasks so the month view fills while lists load. */
    public static final Executor CALENDAR_FEEDS_REQUEST = Executors.newSingleThreadExecutor();
    /**
     * Shares the calendar thread, so calendar reads queue only behind each other.
     */
    public static final Executor FEED_BY_DATE = CALENDAR_FEEDS_REQUEST;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Set by cancel and read on the main thread when the result arrives, so a task that was
     * already running is still routed to onCancelled.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Status status = Status.PENDING;
    private FutureTask<Result> future;

    /**
     * Helper for plain work with no callbacks. It runs on the parallel pool, unlike an instance's
     * execute, which uses the serial EXECUTOR.
     */
    public static void execute(Runnable runnable) {
        POOL_EXECUTOR.execute(runnable);
    }

    /**
     * Either this method or doInBackgroundWithParams may be overridden; if neither is, the task
     * yields null.
     */
    protected Result doInBackground(Params... params) {
        return doInBackgroundWithParams(params);
    }

    protected Result doInBackgroundWithParams(Params... params) {
        return null;
    }

    protected void onPreExecute() {
    }

    /**
     * By default forwards to onTaskResult, a second place to override handling of the result.
     */
    protected void onPostExecute(Result result) {
        onTaskResult(result);
    }

    protected void onTaskResult(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * By default forwards to the no-argument form, so subclasses may override either one.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(EXECUTOR, params);
    }

    public BackgroundTask<Params, Progress, Result> execute(Executor exec, Params... params) {
        return executeOnExecutor(exec, params);
    }

    public BackgroundTask<Params, Progress, Result> executeOn(Executor exec, Params... params) {
        return executeOnExecutor(exec, params);
    }

    public BackgroundTask<Params, Progress, Result> executeWith(Executor exec, Params... params) {
        return executeOnExecutor(exec, params);
    }

    public BackgroundTask<Params, Progress, Result> start(Executor exec, Params... params) {
        return executeOnExecutor(exec, params);
    }

    public BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
        // A second start, even after the task has finished, throws; each run needs a new instance.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                // Lowers the worker thread's priority so the work yields to the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // Runs once the future completes by any route. A cancelled task reaches here with
                // a null result. An exception from doInBackground is rethrown wrapped, so no
                // result is posted for it.
                Result result = null;
                try {
                    result = get();
                } catch (InterruptedException | CancellationException e) {
                    // cancelled: result stays null
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                postResult(result);
            }
        };
        exec.execute(future);
        return this;
    }

    private void postResult(final Result result) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                status = Status.FINISHED;
                // The flag, not the future, decides: a task cancelled after doInBackground
                // returned still gets onCancelled with that result.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    protected final void publishProgress(final Progress... values) {
        // Progress published after cancel is dropped; posts already queued still reach
        // onProgressUpdate.
        if (!isCancelled()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when the future is missing or already done. The return value
        // reports only whether the future itself was cancelled.
        cancelled.set(true);
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final Status getStatus() {
        return status;
    }

    /**
     * Blocks until the result is ready, and needs a prior start because the future is created
     * there.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
