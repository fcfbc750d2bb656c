/*
 * Derives recording delays from the stored task interval; getBeforDelayTime adds cutTime to it,
 * getAfterDelayTime returns it unchanged.
 */
package com.zalletia.utils;

import android.content.Context;

public class RecordHandleTime {

	public static int cutTime = 500;

	/**
	 * 录音后处理时间
	 */
	public static int getBeforDelayTime(Context context){
		return SharedPreferencesUtils.getTaskintervalTimeDate(context,0)+cutTime;
	}
	/**
	 * 录音时处理时间
	 */
	public static int getAfterDelayTime(Context context){
		return SharedPreferencesUtils.getTaskintervalTimeDate(context,0);
	}
	/**
	 * 录音间隔时间不同，录音后处理的内容就不同
	 */
	public static int getCutTime(Context context){
		// Example: an interval of 300 or more yields cutTime (500), while 299 yields 0.
		if(SharedPreferencesUtils.getTaskintervalTimeDate(context,0)>=300){
			return cutTime;
		}else{
			return 0;
		}
	} 
	
}
