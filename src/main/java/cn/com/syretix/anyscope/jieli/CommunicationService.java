/*
 * Keeps the device's control link. onCreate registers a notify listener on the shared
 * ClientManager client, and onDestroy removes it. A start command of 1 connects that client to
 * deviceHost(arg) on CONTROL_PORT. Each notification becomes a broadcast whose action ends with
 * its topic; exact "true" and "false" values become boolean extras, and all other values stay
 * strings.
 */
package cn.com.syretix.anyscope.jieli;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jieli.lib.dv.control.connect.listener.OnNotifyListener;

import java.util.Map;

/**
 * Keeps the device's control link: command 1 connects the client to the device at the given
 * address, and every notification of the device becomes the broadcast
 * "com.jieli.dv.running2_" + its topic, with its values as extras.
 */
public class CommunicationService extends Service {
    public static final String KEY_CMD = "cmd";
    public static final String KEY_ARG = "arg";
    public static final int CONTROL_PORT = 3333;

    private final OnNotifyListener notifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(String topic, Map<String, String> params) {
            // Topic "X" gives the action "com.jieli.dv.running2_X", so receivers subscribe per
            // topic.
            Intent intent = new Intent("com.jieli.dv.running2_" + topic);
            for (Map.Entry<String, String> param : params.entrySet()) {
                String value = param.getValue();
                // The match is case-sensitive: "TRUE" stays a string extra.
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(param.getKey(), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(param.getKey(), value);
                }
            }
            sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ClientManager.getClient().registerNotifyListener(notifyListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an absent cmd (which reads as 0) or any other command does nothing.
        if (intent != null && intent.getIntExtra(KEY_CMD, 0) == 1) {
            String host = MainApplication.deviceHost(intent.getStringExtra(KEY_ARG));
            ClientManager.getClient().connect(host, CONTROL_PORT);
        }
        // The service is not restarted by the system after being killed, so a later start command
        // must reconnect.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ClientManager.getClient().unregisterNotifyListener(notifyListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
