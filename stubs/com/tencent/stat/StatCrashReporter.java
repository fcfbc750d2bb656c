// Plain stand-in for the outside Tencent MTA analytics SDK (com.tencent.stat.StatCrashReporter):
// keeps its settings and callbacks; no crash is caught or reported.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatCrashReporter {
    private static StatCrashReporter instance;
    final List<StatCrashCallback> callbacks = new ArrayList<StatCrashCallback>();
    boolean instantReporting;
    boolean javaCrashHandler;

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (instance == null) {
            instance = new StatCrashReporter();
        }
        return instance;
    }

    public void setEnableInstantReporting(boolean enable) {
        instantReporting = enable;
    }

    public void setJavaCrashHandlerStatus(boolean enable) {
        javaCrashHandler = enable;
    }

    public void addCrashCallback(StatCrashCallback callback) {
        callbacks.add(callback);
    }
}
