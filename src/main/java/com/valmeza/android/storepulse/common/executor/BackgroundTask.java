/*
 * Runs a subclass's doInBackground on whatever thread calls run, at background priority, passing
 * the parameter given to the constructor. If the task was built with executeAtUI, the result and
 * parameter are then posted to onPostExecute on the main thread.
 */
package com.valmeza.android.storepulse.common.executor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BackgroundTask<Result, Param> implements Runnable {

    private Handler mHandler;
    private Param mParam;


    public BackgroundTask(Param param, boolean executeAtUI) {
        mParam = param;
        if (executeAtUI) {
            mHandler = new Handler(Looper.getMainLooper());
        }

    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        final Result result = doInBackground(mParam);
        // The result is only delivered when the task was created to report back on the UI thread
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(mParam,result);
                }
            });
        }
    }

    /**
     * Subclasses must override this; the default throws, so a task without an override fails
     * inside run.
     */
    protected Result doInBackground(Param param) {
        throw new RuntimeException("doWork is Not Implemented");
    }

    protected void onPostExecute(Param param, Result result) {
        Log.d("ExecutorTask", "super postOnUiThread: ");
    }

}
