/*
 * Queries the active network from ConnectivityManager and maps it to NetWorkStatus codes. Every
 * method answers a null Context with an error code or null before touching system services, and
 * isOnLine builds on getNetWorkType rather than on isOnline.
 */
package com.zalletia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetInfo {
	/**
	 * Returns CONNECTED only when an active network exists and reports isConnected.
	 */
	public static int isOnline(Context context) {
		if (context == null)
			return NetWorkStatus.STATUS_NETWORK_ERROR;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
			return NetWorkStatus.STATUS_NETWORK_CONNECTED;
		else
			return NetWorkStatus.STATUS_NETWORK_DISCONNECTED;
	}

	public static int getNetWorkType(Context context) {
		if (context == null)
			return NetWorkStatus.STATUS_NETWORK_ERROR;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo == null) {
			return NetWorkStatus.STATUS_NETWORK_DISCONNECTED;
		}
		// Mobile subtypes are checked before the type name, so wifi is reached only when the
		// subtype matched none of the 2G or 3G values; HSDPA also counts as 3G.
		if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||
				networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
				networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {// 2G
			return NetWorkStatus.STATUS_NETWORK_TYPE_2G;
		} else if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A
				|| // 3G
				networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
				|| networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B)// 3G网络
		{
			return NetWorkStatus.STATUS_NETWORK_TYPE_3G;
		} else if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA) {// 3.5G网络
			return NetWorkStatus.STATUS_NETWORK_TYPE_3G;
		} else if (networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
			return NetWorkStatus.STATUS_NETWORK_TYPE_WIFI;
		} else {
			// Any other subtype, such as LTE, lands here as UNKNOW.
			return NetWorkStatus.STATUS_NETWORK_UNKNOW;
		}
	}

	/**
	 * 检测网络是否连接
	 */
	public static boolean isOnLine(Context context) {
		int netType = getNetWorkType(context);
		// Any code other than ERROR or DISCONNECTED counts as online, including UNKNOW;
		// getNetWorkType checks only that an active network exists, not isConnected.
		if ((netType != NetWorkStatus.STATUS_NETWORK_ERROR && netType != NetWorkStatus.STATUS_NETWORK_DISCONNECTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getSystemNetWorkType(Context context) {
		if (context == null)
			return null;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo == null) {
			return null;
		}
		String netType = null;

		// Returns "wifi" for wifi and otherwise the subtype number as text; null when there is no
		// Context or active network.
		if (networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
			netType = "wifi";
		} else {
			netType = "" + networkInfo.getSubtype();
		}
		return netType;
	}
}
