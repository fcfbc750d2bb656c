package com.zalletia.utils;

/**
 * 为了得到信噪比的类
 */
public final class Snr {
	// Loads the native library when the class is initialized.
	static {
		System.loadLibrary("");
	}

	private Snr() {}

	/**
	 * Native method implemented by the native library packaged with this application.
	 */
	public static native String getSnr(String path);
	
	public static native int JudgeClip(String filename,double threshold, double huntime);
}
