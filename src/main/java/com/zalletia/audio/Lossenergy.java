/*
 * Binds three native library calls that each analyse an audio file given by its path.
 */
package com.zalletia.audio;

public class Lossenergy {
	
	static{
		System.loadLibrary("lossenergy");
	}
	
	public static native int getLossenergy(String rawPath);
	public static native int getDisturb(String rawPath);
	public static native float getReverb(String rawPath);

}
