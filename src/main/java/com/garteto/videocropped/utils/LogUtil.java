/*
 * Wraps android.util.Log at five levels; each method passes the tag through and writes the message
 * behind a leading space, but only while the isDebug switch is on.
 */
package com.garteto.videocropped.utils;

import android.util.Log;

/**
 * 类描述：Log帮助类
 */
public class LogUtil {

    /**
     * A compile-time constant; setting it to false silences every method here.
     */
    final static boolean isDebug = true;//控制日志输出

    public static void showLogV(String tag, String msg) {
        if (isDebug) {
            // The leading space also turns a null msg into the text " null" instead of handing
            // null to Log.
            Log.v(tag," "+msg);
        }
    }

    public static void showLogD(String tag, String msg){
        if (isDebug){
            Log.d(tag," "+msg);
        }

    }

    public static void showLogI(String tag, String msg){
        if (isDebug){
            Log.i(tag," "+msg);
        }
    }

    public static void showLogW(String tag, String msg){
        if (isDebug){
            Log.w(tag," "+msg);
        }
    }

    public static void showLogE(String tag, String msg){
        if (isDebug){
            Log.e(tag," "+msg);
        }
    }
}
