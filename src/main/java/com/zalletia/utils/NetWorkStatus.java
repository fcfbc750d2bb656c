/*
 * Integer codes returned by NetInfo: -1 for a null Context, 4 for no active network, 3 for
 * connected, and 5, 6 and 8 for wifi, 3G and 2G.
 */
package com.zalletia.utils;

public class NetWorkStatus {

	public static final int STATUS_NETWORK_ERROR = -1;

	public static final int STATUS_NETWORK_BASE = 1;

	public static final int STATUS_NETWORK_UNKNOW = 2;

	public static final int STATUS_NETWORK_CONNECTED = 3;

	public static final int STATUS_NETWORK_DISCONNECTED = 4;

	public static final int STATUS_NETWORK_TYPE_WIFI = 5;

	public static final int STATUS_NETWORK_TYPE_3G = 6;
	
	public static final int STATUS_NETWORK_TYPE_GRPS = 7;
	
	public static final int STATUS_NETWORK_TYPE_2G = 8;

}
