/*
 * Binds a native library check that takes an audio file path and returns one char.
 */
package com.zalletia.audio;

public class Dcoffset {

	static{
		System.loadLibrary("dcoffset");
	}

	public static native char dcOffset(String rawPath);	

}
