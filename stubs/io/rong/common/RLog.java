// Stand-in for the unserved RongCloud IM SDK (io.rong.common.RLog): SDK log calls go to android.util.Log.
package io.rong.common;

import android.util.Log;

public class RLog {
    public static int e(String tag, String msg) {
        return Log.e(tag, msg == null ? "" : msg);
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg == null ? "" : msg);
    }
}
