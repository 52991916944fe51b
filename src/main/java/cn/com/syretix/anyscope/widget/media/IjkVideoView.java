package cn.com.syretix.anyscope.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.otto.Bus;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * The player's video view. It reads the device's stream from a "tcp://host:port" path, JPEG frames
 * each behind its length as a 4-byte int, and shows each frame. What the player needs to hear
 * reaches it on the view's bus as a Message: the first frame, a dropped stream (also one that
 * cannot be opened), and the result of takePicture (arg1 the result code, obj the file).
 */
public class IjkVideoView extends ImageView {
    public static final int MSG_STREAM_DROPPED = 100;
    public static final int MSG_FIRST_FRAME = 101;
    public static final int MSG_TOOK_PICTURE = 102;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final Bus bus = new Bus();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private Socket socket;
    private int generation;
    private volatile byte[] frameJpeg;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bus getBus() {
        return bus;
    }

    /** The frames are drawn by this image view whatever render is asked for. */
    public void setRender(int render) {
    }

    public void setAspectRatio(int aspectRatio) {
        switch (aspectRatio) {
            case 1:
                setScaleType(ScaleType.CENTER_CROP);
                break;
            case 2:
                setScaleType(ScaleType.CENTER);
                break;
            case 3:
                setScaleType(ScaleType.FIT_XY);
                break;
            default:
                setScaleType(ScaleType.FIT_CENTER);
        }
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public synchronized void start() {
        if (socket != null) return;
        final Socket s = new Socket();
        final int run = ++generation;
        final URI uri = URI.create(videoPath);
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), CONNECT_TIMEOUT_MS);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    boolean first = true;
                    while (true) {
                        byte[] jpeg = new byte[in.readInt()];
                        in.readFully(jpeg);
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        if (bitmap == null) continue;
                        frameJpeg = jpeg;
                        final boolean firstFrame = first;
                        first = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCurrent(run)) return;
                                setImageBitmap(bitmap);
                                if (firstFrame) bus.post(Message.obtain(null, MSG_FIRST_FRAME));
                            }
                        });
                    }
                } catch (IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrent(run)) bus.post(Message.obtain(null, MSG_STREAM_DROPPED));
                        }
                    });
                }
            }
        }, "video-stream").start();
    }

    private synchronized boolean isCurrent(int run) {
        return run == generation;
    }

    public synchronized void stopPlayback() {
        generation++;
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        if (clearTargetState) {
            frameJpeg = null;
            setImageDrawable(null);
        }
    }

    /** Nothing plays in the background here: the stream stops with stopPlayback. */
    public void stopBackgroundPlay() {
    }

    /**
     * Saves the frame on show into dir as name + ".jpg", at width x height (-1 keeps the frame's
     * size); the result goes on the bus: code 0 with the file, or -1 when there is no frame or the
     * file cannot be written. The frames are drawn the same way in every render mode.
     */
    public void takePicture(String dir, String name, int width, int height, int mode) {
        byte[] jpeg = frameJpeg;
        File file = new File(dir, name + ".jpg");
        int code = -1;
        if (jpeg != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                if (width > 0 && height > 0) {
                    Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    Bitmap.createScaledBitmap(frame, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    out.write(jpeg);
                }
                code = 0;
            } catch (IOException e) {
                file.delete();
            }
        }
        bus.post(Message.obtain(null, MSG_TOOK_PICTURE, code, 0, code == 0 ? file.getAbsolutePath() : null));
    }
}
