// Stand-in for the USB camera library's BaseActivity (not served by any registry): an Activity
// that runs queued events on a worker thread of its own.
package com.serenegiant.common;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

public class BaseActivity extends Activity {
    private HandlerThread worker;
    private Handler workerHandler;

    protected final synchronized void queueEvent(Runnable task, long delayMillis) {
        if (worker == null) {
            worker = new HandlerThread("base-activity-worker");
            worker.start();
            workerHandler = new Handler(worker.getLooper());
        }
        workerHandler.postDelayed(task, delayMillis);
    }

    @Override
    protected void onDestroy() {
        synchronized (this) {
            if (worker != null) worker.quitSafely();
            worker = null;
        }
        super.onDestroy();
    }
}
