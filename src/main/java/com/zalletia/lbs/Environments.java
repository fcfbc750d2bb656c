/*
 * Process-wide singleton reporting network state, app version name, phone model and device id.
 * init must run before every method except getPhoneModel, since the others read mContext and fail
 * with a null pointer while it is unset.
 */
package com.zalletia.lbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalletia.utils.NetInfo;
import com.zalletia.utils.NetWorkStatus;

/**
 * 设备与应用环境信息，AppApplication 启动时 init
 */
public class Environments {

	private static Environments instance;
	private Context mContext;

	public static synchronized Environments getInstance() {
		if (instance == null) {
			instance = new Environments();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeping the application context rather than the passed one means a closed screen is
		// never held here.
		mContext = context.getApplicationContext();
	}

	public boolean isNetworkAvailable() {
		// Only STATUS_NETWORK_CONNECTED from NetInfo counts as available; every other status
		// yields false.
		return NetInfo.isOnline(mContext) == NetWorkStatus.STATUS_NETWORK_CONNECTED;
	}

	public String getMyVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty version name is returned if the package lookup fails.
			return "";
		}
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	/** 没有 READ_PHONE_STATE 权限时返回 null */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
