// Stand-in for the cysano ads library's back-press ad (com.cysano.common.ad.adapter.splashad,
// not served): closes the screen and shows no ad.
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;

public class Rxk {

    public static void b(Activity activity, int n) {
        activity.finish();
    }
}
