/*
 * Singleton that keeps the most recent device position. init fetches the system LocationManager
 * and must come first. locating seeds mAddress from each enabled provider's last known fix and
 * asks every enabled provider for one fresh update. Each update arrives in onLocationChanged,
 * which replaces mAddress.
 */
package com.zalletia.lbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 定位：取系统 LocationManager 的最近位置，并请求一次新位置
 */
public class LBS implements LocationListener {

	private static LBS instance;
	private LocationManager mLocationManager;
	private Address mAddress;

	public static synchronized LBS getInstance() {
		if (instance == null) {
			instance = new LBS();
		}
		return instance;
	}

	public void init(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 没有定位权限时什么也不做 */
	@SuppressLint("MissingPermission")
	public void locating() {
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				// A cached fix is used only while no position is stored yet, so the first non-null
				// one among the providers wins. Fresh updates later overwrite it.
				if (last != null && mAddress == null) {
					onLocationChanged(last);
				}
				// Updates are delivered on the main looper, so onLocationChanged runs on the main
				// thread whichever thread called locating.
				mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** 最近一次得到的位置，还没有时为 null */
	public Address getAddress() {
		return mAddress;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each new fix replaces the stored object as a whole. Address fields are final, so a
		// reader holding an older Address never sees it change.
		mAddress = new Address(location.getLongitude(), location.getLatitude());
	}

	public static class Address {
		private final double longtitude;
		private final double latitude;

		Address(double longtitude, double latitude) {
			this.longtitude = longtitude;
			this.latitude = latitude;
		}

		public double getLongtitude() {
			return longtitude;
		}

		public double getLatitude() {
			return latitude;
		}
	}
}
