// Plain stand-in for the outside Umeng analytics SDK (com.umeng.analytics.MobclickAgent):
// keeps the settings it is given and logs sessions in debug mode; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    static EScenarioType scenarioType;
    static boolean debugMode;
    static boolean activityDurationTrack = true;
    static long sessionContinueMillis = 30000;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName() + " " + scenarioType);
        }
    }
}
