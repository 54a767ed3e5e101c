// Stand-in for play-services-vision's CameraSource (a camera device; no registry serves it).
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera that feeds a detector. This stand-in has no camera behind it: start shows nothing
 * and no frame ever reaches the detector.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> detector;
    private final int facing;
    private final boolean autoFocus;

    private CameraSource(Detector<?> detector, int facing, boolean autoFocus) {
        this.detector = detector;
        this.facing = facing;
        this.autoFocus = autoFocus;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (surfaceHolder == null) {
            throw new IOException("no preview surface");
        }
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("context and detector are required");
            }
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            autoFocus = enabled;
            return this;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing, autoFocus);
        }
    }
}
