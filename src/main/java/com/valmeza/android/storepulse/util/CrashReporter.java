/*
 * Uncaught-exception handler that deletes the app data directory on a separate thread and waits
 * for it. It then hands the crash to the application's stored default handler, so normal crash
 * handling still follows.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;

import com.valmeza.android.components.ValmezaApplication;

public class CrashReporter implements Thread.UncaughtExceptionHandler{

    private static final String TAG = "CrashReporter";
    private final Context context;

    public CrashReporter(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // The cleanup thread is awaited before the default handler is called.
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StorePulseUtils.clearAppDataDirectory(context);
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
            }

        });
        thread1.start();
        try {
            // join blocks the crashing thread until cleanup ends. If the wait is interrupted, the
            // interrupt flag is restored and the default handler still runs.
            thread1.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // The application context must be a ValmezaApplication, or this cast throws.
        final Thread.UncaughtExceptionHandler exceptionHandler = ((ValmezaApplication)context.getApplicationContext()).defaultExceptionHandler;

        exceptionHandler.uncaughtException(thread,ex);
    }
}
