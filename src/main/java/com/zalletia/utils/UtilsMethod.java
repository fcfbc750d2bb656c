/*
 * Static helpers for formatting timestamps, building task labels, removing a comma from a string,
 * deleting a file, and describing the current network connection. isConnectNetwork classifies the
 * active network: a mobile network by its radio subtype constant, Wi-Fi as "WIFI", and anything
 * else through newAddNetwork. newAddNetwork instead matches the subtype name that
 * getcurrentNetworkNoWifi reads. getWifiStatus turns the Wi-Fi state and SSID into a Chinese
 * status message. No state is kept between calls, and each network method queries the system
 * services afresh.
 */
package com.zalletia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zalletia.config.UiConfig;

import java.io.File;
import java.text.SimpleDateFormat;

public class UtilsMethod {
    private static final String TAG = UtilsMethod.class.getSimpleName();

    /**
     * The epoch-millisecond value is boxed to a Long, which SimpleDateFormat.format accepts, and
     * rendered in the default time zone. A new formatter is created per call, so none is shared
     * between threads.
     */
    public static String getSimpleDateFormat0(long curTime) {
        String format = "yyyy-MM-dd,HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(curTime);
    }

    public static String getSimpleDateFormat9(long curTime) {
        String format = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(curTime);
    }

    /**
     * The label is "T" followed by whatever UiConfig.getFormatString produces for the id.
     */
    public static String formateTaskId(int taskid) {
        return "T" + UiConfig.getFormatString(taskid);
    }

    // 去掉字符串中的第一个逗号
    public static String remove(String data) {
        // Only the first comma is removed. For example, "a,b,c" finds index 1 and returns "a" +
        // "b,c" = "ab,c". A string without a comma is returned unchanged, and null input throws a
        // NullPointerException.
        int index = data.indexOf(',');
        if (index < 0) {
            return data;
        }
        return data.substring(0, index) + data.substring(index + 1);
    }

    public static void deleteFiles(String fileNames) {
        // Takes a single path despite the plural name. A missing file is ignored, and a failed
        // delete (such as a non-empty directory) goes unreported because the boolean result is
        // dropped.
        File file = new File(fileNames);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String isConnectNetwork(Context ct) {
        ConnectivityManager connectMgr = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which sends control to the final else branch.
        NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
        String networkName = "";
        if (mobNetInfo != null && mobNetInfo.getType() == connectMgr.TYPE_MOBILE) {
            switch (mobNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkName = "";
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkName = "";
                    break;
                // LTE is the only mobile subtype mapped to a fixed name here.
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkName = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkName = "";
                    break;
                default:
                    // Subtype constants not listed above are classified by their subtype name
                    // instead.
                    networkName = newAddNetwork(ct);
                    break;
            }
        } else if (mobNetInfo != null && mobNetInfo.getType() == connectMgr.TYPE_WIFI) {  //wifi
            networkName = "WIFI";
        } else {

            // Reached when there is no active network, or when it is neither mobile nor Wi-Fi.
            networkName = newAddNetwork(ct);
        }
        return networkName;
    }

    // 按子类型名称对网络分类
    public static String newAddNetwork(Context ct) {
        String netWorkName = "";
        // Each getcurrentNetworkNoWifi call queries ConnectivityManager again, so consecutive
        // checks may see different networks. When nothing is connected the helper returns
        // "UNKNOWN", not null.
        if (getcurrentNetworkNoWifi(ct) == null || "".equals(getcurrentNetworkNoWifi(ct))) {
            netWorkName = "";
        } else if ("TD_SCDMA".equals(getcurrentNetworkNoWifi(ct))) {
            netWorkName = "";
        } else if ("TD-SCDMA".equals(getcurrentNetworkNoWifi(ct))) {
            netWorkName = "";
        } else if ("".equals(getcurrentNetworkNoWifi(ct))) {
            netWorkName = "";
        } else if (getcurrentNetworkNoWifi(ct).contains("")
                || getcurrentNetworkNoWifi(ct).contains("")
                || getcurrentNetworkNoWifi(ct).contains("HSPA")) {
            netWorkName = "";
        } else {
            netWorkName = "";
        }
        return netWorkName;
    }

    public static String getcurrentNetworkNoWifi(Context ct) {
        // Stays "UNKNOWN" unless an active network is connected or connecting.
        String netWorkName = "UNKNOWN";
        ConnectivityManager connectivityManager = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) { // 当前网络是连接的
            connectivityManager = (ConnectivityManager) ct.getSystemService(ct.CONNECTIVITY_SERVICE);
            // Returns the platform's subtype name for the active network, such as "LTE" or
            // "HSPA+".
            netWorkName = connectivityManager.getActiveNetworkInfo().getSubtypeName();
        }
        return netWorkName;
    }

    //获取wifi连接状态
    public static String getWifiStatus(Context ct) {
        String wifiStatus = "";
        ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the Wi-Fi network state separately from the active network, so Wi-Fi can report
        // connected even while another network is the active one.
        NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        WifiManager wifiManager = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android's getSSID returns the name wrapped in double quotes when it decodes as UTF-8,
        // and that form is inserted as is.
        String wifiSsid = wifiInfo.getSSID();
        // The six branches cover every NetworkInfo.State value. The SSID is appended only for the
        // connected, connecting and disconnecting states.
        if (wifi == NetworkInfo.State.CONNECTED) { //已连接
            wifiStatus = "无线网络已连接, SSID: " + wifiSsid;
        } else if (wifi == NetworkInfo.State.CONNECTING) { //正在连接
            wifiStatus = "无线网络正在连接, SSID: " + wifiSsid;
        } else if (wifi == NetworkInfo.State.DISCONNECTED) { //已断开
            wifiStatus = "无线网络已断开";
        } else if (wifi == NetworkInfo.State.DISCONNECTING) { //正在断开
            wifiStatus = "无线网络正在断开, SSID: " + wifiSsid;
        } else if (wifi == NetworkInfo.State.SUSPENDED) { //挂起
            wifiStatus = "无线网络挂起";
        } else if (wifi == NetworkInfo.State.UNKNOWN) { //未知(未连接)
            wifiStatus = "无线网络未连接";
        }
        return wifiStatus;
    }

}
