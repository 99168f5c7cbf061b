// Stand-in for the cysano common library's NotificationCenter (com.cysano.common, not served):
// the app posts notifications but no screen observes them, so a post is only logged.
package com.cysano.common;

import android.util.Log;

public class NotificationCenter {

    private static final NotificationCenter DEFAULT_CENTER = new NotificationCenter();

    public static NotificationCenter defaultCenter() {
        return DEFAULT_CENTER;
    }

    public void postNotification(String name, Object value) {
        Log.d("NotificationCenter", name + " = " + value);
    }
}
