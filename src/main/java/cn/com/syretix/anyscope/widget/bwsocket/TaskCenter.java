package cn.com.syretix.anyscope.widget.bwsocket;

import cn.com.syretix.anyscope.jieli.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A text link to the device: connect opens it on a worker thread, and each line the device sends
 * goes to the received callback, on that worker thread.
 */
public class TaskCenter {
    private static TaskCenter instance;

    private volatile OnReceiveCallbackBlock receivedCallback;

    public interface OnReceiveCallbackBlock {
        void callback(String receicedMessage);
    }

    public static synchronized TaskCenter sharedCenter() {
        if (instance == null) instance = new TaskCenter();
        return instance;
    }

    public void setReceivedCallback(OnReceiveCallbackBlock receivedCallback) {
        this.receivedCallback = receivedCallback;
    }

    public void connect(final String host, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(MainApplication.deviceHost(host), port)) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        OnReceiveCallbackBlock block = receivedCallback;
                        if (block != null) block.callback(line);
                    }
                } catch (IOException e) {
                    // the link could not be opened or has dropped: nothing more arrives
                }
            }
        }, "task-center").start();
    }
}
