// Stand-in for the device SDK's control client (not served by any registry). It talks to the device
// over TCP in a plain text protocol of this project's own, one line a message:
//   to the device:   "<seq> ACCESS <app version>", "<seq> PUT <topic> <operation>"
//   from the device: "R <seq> <code>" (the reply to request <seq>), "N <topic> [key=value ...]"
// Every callback arrives on the main thread.
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.listener.OnNotifyListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceClient {
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Set<OnConnectStateListener> stateListeners = new CopyOnWriteArraySet<>();
    private final Set<OnNotifyListener> notifyListeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, SendResponse> pending = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private Socket socket;
    private boolean connecting;

    /** Connects on a worker thread; does nothing while connected or connecting. */
    public synchronized void connect(final String host, final int port) {
        if (connecting || socket != null) return;
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                link(host, port);
            }
        }, "device-client").start();
    }

    private void link(String host, int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                socket = s;
                connecting = false;
            }
            postState(0);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                receive(line);
            }
        } catch (IOException e) {
            // the link failed or dropped; told below
        }
        boolean lost;
        synchronized (this) {
            // a link closed by disconnect() has been told already
            lost = connecting || socket == s;
            connecting = false;
            if (socket == s) socket = null;
        }
        close(s);
        if (lost) postState(-1);
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    /** Closes the link; state 1 is told only when there was one. */
    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s == null) return;
        close(s);
        postState(1);
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        stateListeners.add(listener);
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public void tryToAccessDevice(String version, SendResponse response) {
        send("ACCESS " + version, response);
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
        send("PUT " + cmd.getTopic() + " " + cmd.getOperation(), response);
    }

    private void send(final String request, final SendResponse response) {
        final int seq = sequence.incrementAndGet();
        pending.put(seq, response);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Socket s;
                synchronized (DeviceClient.this) {
                    s = socket;
                }
                try {
                    if (s == null) throw new IOException("no link to the device");
                    OutputStream out = s.getOutputStream();
                    out.write((seq + " " + request + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    reply(seq, -1);
                }
            }
        });
    }

    private void receive(String line) {
        final String[] words = line.trim().split(" ");
        if (words[0].equals("R") && words.length == 3) {
            reply(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        } else if (words[0].equals("N") && words.length >= 2) {
            final Map<String, String> params = new HashMap<>();
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                params.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnNotifyListener listener : notifyListeners) {
                        listener.onNotify(words[1], params);
                    }
                }
            });
        }
    }

    private void reply(int seq, final int code) {
        final SendResponse response = pending.remove(seq);
        if (response == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener listener : stateListeners) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
