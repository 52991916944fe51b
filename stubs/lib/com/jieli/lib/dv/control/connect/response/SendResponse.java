// Stand-in for the device SDK (not served by any registry): the device's reply code to a request.
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    /** The device's reply code; -1 when there is no link to send on. */
    void onResponse(Integer code);
}
