/*
 * Passes each message straight to Log.e under the given tag.
 */
package cn.com.syretix.anyscope.jieli;

import android.util.Log;

public class Dbug {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
