/*
 * Asks the device for its information on a new worker thread for each getInfo call. The thread
 * connects with a timeout, sends one request line, and parses the reply lines into a map until the
 * device closes the link. Callbacks go through post, which runs them on the main thread only if a
 * callback is set at that moment. A successful connect leads to connect, information (unless
 * reading fails) and disconnect, in that order. A failed connect reports nothing.
 */
package cn.com.syretix.anyscope.widget.bwsocket;

import android.os.Handler;
import android.os.Looper;

import cn.com.syretix.anyscope.jieli.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Asks the device's info port for its information: it sends "GETINFO" and the device answers
 * with "KEY=VALUE" lines (METHOD, VERSION, ...) and closes. The callback hears of it on the main
 * thread.
 */
public class BWSocket {
    public static final int INFO_PORT = 3334;
    private static final String DEVICE_ADDRESS = "192.168.1.1";
    private static final int TIMEOUT_MS = 3000;

    private static BWSocket instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is set from the caller's thread and read on the main thread when posted
     * calls run.
     */
    private volatile BWSocketCallback callback;

    public interface BWSocketCallback {
        void didConnectToHost(String host, int port);

        void didDisconnectFromHost();

        void didGetInformation(HashMap<String, String> info);
    }

    public static synchronized BWSocket getInstance() {
        if (instance == null) instance = new BWSocket();
        return instance;
    }

    public void setCallback(BWSocketCallback callback) {
        this.callback = callback;
    }

    public void getInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String host = MainApplication.deviceHost(DEVICE_ADDRESS);
                try (Socket socket = new Socket()) {
                    // Both the connect and each read wait at most TIMEOUT_MS, 3 seconds. A silent
                    // device makes readLine throw, which skips the information callback but still
                    // posts the disconnect.
                    socket.connect(new InetSocketAddress(host, INFO_PORT), TIMEOUT_MS);
                    socket.setSoTimeout(TIMEOUT_MS);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.didConnectToHost(host, INFO_PORT);
                        }
                    });
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write("GETINFO\n".getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        final HashMap<String, String> info = new HashMap<>();
                        String line;
                        // Ends when the device closes its side of the link.
                        while ((line = in.readLine()) != null) {
                            int eq = line.indexOf('=');
                            // "VERSION=1.2" gives eq 7, key "VERSION" and value "1.2". Lines with
                            // no '=' or starting with '=' are skipped, and a repeated key keeps
                            // its last value.
                            if (eq > 0) info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.didGetInformation(info);
                            }
                        });
                    } finally {
                        // In finally, so every connect that was reported is followed by a
                        // disconnect, even when reading fails.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.didDisconnectFromHost();
                            }
                        });
                    }
                } catch (IOException e) {
                    // no device to ask: there is no information to hand on
                }
            }
        }, "bwsocket").start();
    }

    /** Runs the call on the main thread if a callback is set by then. */
    private void post(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at run time, so clearing the callback drops calls
                // already queued.
                if (callback != null) call.run();
            }
        });
    }
}
