/*
 * Singleton front for device information. Network state and IMEI come from the Environments
 * singleton, which getIMEI initialises with the given context before reading. The system language
 * comes from the default Locale.
 */
package com.zalletia.utils;

import android.content.Context;

import com.zalletia.lbs.Environments;

import java.util.Locale;

/**
 * 环境信息，网络与 IMEI 交给 lbs.Environments
 */
public class Environment {

	private static Environment instance;

	public static synchronized Environment getInstance() {
		if (instance == null) {
			instance = new Environment();
		}
		return instance;
	}

	public void init(Context context) {
		Environments.getInstance().init(context);
	}

	public boolean isNetworkAvailable() {
		return Environments.getInstance().isNetworkAvailable();
	}

	public String getIMEI(Context context) {
		init(context);
		return Environments.getInstance().getIMEI();
	}

	public String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
