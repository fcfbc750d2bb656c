// Plain stand-in for the outside Tencent MTA analytics SDK (com.tencent.stat.StatConfig):
// keeps the settings it is given; nothing is sent anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    static String installChannel;
    static String appKey;
    static boolean debugEnable;

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }
}
