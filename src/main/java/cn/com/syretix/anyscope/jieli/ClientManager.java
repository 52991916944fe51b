package cn.com.syretix.anyscope.jieli;

import com.jieli.lib.dv.control.DeviceClient;

/** Holds the one client of the device's control link. */
public class ClientManager {
    private static DeviceClient client;

    public static synchronized DeviceClient getClient() {
        if (client == null) client = new DeviceClient();
        return client;
    }
}
