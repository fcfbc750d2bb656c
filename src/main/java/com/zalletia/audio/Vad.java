/*
 * Exposes a native voice-activity routine loaded from the vad library.
 */
package com.zalletia.audio;

public class Vad {

    static {
        System.loadLibrary("vad");
    }

    public static native int getVadMulti(String fileName, String path);
}
