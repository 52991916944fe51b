// Stand-in for the device SDK (not served by any registry): the link's state, as codes.
package com.jieli.lib.dv.control.connect.listener;

public interface OnConnectStateListener {
    /** -1 the link failed or was lost, 0 connected, 1 disconnected (see Constants). */
    void onStateChanged(Integer connectState);
}
