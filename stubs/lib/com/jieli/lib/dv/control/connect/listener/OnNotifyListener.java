// Stand-in for the device SDK (not served by any registry): a notification from the device.
package com.jieli.lib.dv.control.connect.listener;

import java.util.Map;

public interface OnNotifyListener {
    void onNotify(String topic, Map<String, String> params);
}
