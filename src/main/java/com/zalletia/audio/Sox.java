/*
 * Binds one native library check that takes an audio file path and returns an int.
 */
package com.zalletia.audio;

public class Sox {

	static{
		System.loadLibrary("sox");
	}

	public static native int check(String rawPath);

}
