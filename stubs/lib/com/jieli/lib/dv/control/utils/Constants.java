// Stand-in for the device SDK (not served by any registry): texts for the link's state codes.
package com.jieli.lib.dv.control.utils;

public class Constants {
    public static String getConnectDescription(int connectState) {
        switch (connectState) {
            case -1:
                return "connection failed or lost";
            case 0:
                return "connected";
            case 1:
                return "disconnected";
            default:
                return "unknown state " + connectState;
        }
    }
}
