package com.valmeza.android.storepulse.util;

/**
 * Follows a move from one list position to another: its start, the move itself and its end.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(int fromPosition, int toPosition);

    void onComplete();
}
