// Stand-in for the USB camera library's camera handler base (not served by any registry): the
// result listener, told on the main thread.
package com.serenegiant.usbcameracommon;

import android.os.Handler;
import android.os.Looper;

public abstract class AbstractUVCCameraHandler {
    /** Types of onCaptureResult: a still was written, a recording started, a recording finished. */
    public static final int TYPE_STILL = 4, TYPE_RECORD_START = 5, TYPE_RECORD_STOP = 6;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnResultListener resultListener;

    public interface OnResultListener {
        void onCaptureResult(int type, String path);
    }

    public void setOnResultListenner(OnResultListener listener) {
        resultListener = listener;
    }

    protected void reportResult(final int type, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) resultListener.onCaptureResult(type, path);
            }
        });
    }
}
