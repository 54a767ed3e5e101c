/*
 * Returns a new CachedThreadExecutor on every call; nothing is kept or shared between callers.
 */
package com.valmeza.android.storepulse.common.executor;

import android.support.annotation.NonNull;

public final class ExecutorProvider {
    @NonNull
    public static CachedThreadExecutor getCachedExecutor() {
        return new CachedThreadExecutor();
    }
}
