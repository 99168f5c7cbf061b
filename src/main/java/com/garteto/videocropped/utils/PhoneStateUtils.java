/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.garteto.videocropped.utils;

import android.content.Context;

/**
 * 类描述：设备信息
 */
public class PhoneStateUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
