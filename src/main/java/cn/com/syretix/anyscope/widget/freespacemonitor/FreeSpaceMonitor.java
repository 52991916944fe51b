package cn.com.syretix.anyscope.widget.freespacemonitor;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

/**
 * Watches the free space of the storage that the media go to: checkFreeSpace compares it with the
 * threshold once, start does so every few seconds and tells the listener when it falls short.
 */
public class FreeSpaceMonitor {
    private static final long THRESHOLD_BYTES = 104857600;
    private static final int CHECK_INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FreeSpaceCheckerListener listener;

    public interface FreeSpaceCheckerListener {
        void onExceed();
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!checkFreeSpace()) {
                if (listener != null) listener.onExceed();
            } else {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public long getThreshold() {
        return THRESHOLD_BYTES;
    }

    /** True while at least the threshold is free. */
    public boolean checkFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= THRESHOLD_BYTES;
    }

    public void setListener(FreeSpaceCheckerListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}
