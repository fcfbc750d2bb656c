// Plain stand-in for the outside Tencent MTA analytics SDK (com.tencent.stat.StatService):
// events are written to the log instead of being sent.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
        context = application;
    }

    public static void trackCustomKVEvent(Context c, String event, Properties properties) {
        Log.i("StatService", event + " " + properties + " channel=" + StatConfig.installChannel);
    }
}
