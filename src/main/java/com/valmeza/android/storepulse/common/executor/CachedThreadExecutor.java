/*
 * Hands each runnable to a thread pool built for that call alone, with no core threads, no
 * practical maximum and a SynchronousQueue. Such a pool has no waiting thread, so every submission
 * starts its own thread, which ends after three idle seconds.
 */
package com.valmeza.android.storepulse.common.executor;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CachedThreadExecutor implements Executor {

    @Override
    public void execute(@NonNull Runnable runnable) {
        Executor executor = createExecutor();
        executor.execute(runnable);

    }

    private Executor createExecutor() {
        //实例化对象
        return new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                3, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>()
        );
    }
}
