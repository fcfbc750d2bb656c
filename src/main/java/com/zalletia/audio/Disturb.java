/*
 * Binds two native library calls that each take an audio file path and return an int.
 */
package com.zalletia.audio;

public class Disturb {

	static{
		System.loadLibrary("disturb");
	}

	public static native int getLossenergy(String rawPath);
	public static native int getDisturb(String rawPath);


}
