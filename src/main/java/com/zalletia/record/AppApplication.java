package com.zalletia.record;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;

import com.zalletia.lbs.Environments;
import com.zalletia.lbs.LBS;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

import java.io.File;

/**
 * 程序初始化和一些全局使用的SDK初始化
 */
public class AppApplication extends Application {
    /**
     * Runs once per process before any activity, so every SDK set up here is ready when the first
     * screen opens.
     */
    public void onCreate(){

        super.onCreate();
        MultiDex.install(this);
        //配置并初始化环境信息
        Environments.getInstance().init(this);
        //初始化定位并设置功能
        LBS.getInstance().init(this);
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Cached images are resized to at most 720x1024 and stored as PNG, which is lossless, so
        // the quality of 100 has no effect. The cache given here holds at most 50 * 1024 * 1024 =
        // 52,428,800 bytes; with a cache given, the builder ignores discCacheSize and
        // discCacheFileCount, so the 100-file count is not applied.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .discCacheExtraOptions(720, 1024, Bitmap.CompressFormat.PNG, 100, null)
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))              //自定义缓存路径
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .build();

        ImageLoader.getInstance().init(config);
        // Statistics setup runs last, after environment, location and image loader are
        // initialised.
        init();
    }

    // 腾讯MTA统计的初始化
    public void init(){

        // 设置渠道
        StatConfig.setInstallChannel("10000");
        // 设置appkey
        String appKey = "YOUR_MTA_APP_KEY";
        StatConfig.setAppKey(this, appKey);
        //开启debug模式
        StatConfig.setDebugEnable(true);
        //初始化mta监控服务
        StatService.setContext(this);
        //注册监听函数
        StatService.registerActivityLifecycleCallbacks(this);

        final StatCrashReporter crashReporter = StatCrashReporter.getStatCrashReporter(this);

        //设置启用崩溃后的即时发送方式
        crashReporter.setEnableInstantReporting(true);

        //设置启用Java层的崩溃捕获类型
        crashReporter.setJavaCrashHandlerStatus(true);
        crashReporter.addCrashCallback(new StatCrashCallback() {
            @Override
            public void onJavaCrash(Thread t, Throwable e) {

            }

            @Override
            public void onJniNativeCrash(String tombstoneInfo) {

            }
        });
    }
}
