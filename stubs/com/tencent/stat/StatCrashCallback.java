// Plain stand-in for the outside Tencent MTA analytics SDK (com.tencent.stat.StatCrashCallback).
package com.tencent.stat;

public interface StatCrashCallback {
    void onJavaCrash(Thread thread, Throwable throwable);

    void onJniNativeCrash(String tombstoneInfo);
}
