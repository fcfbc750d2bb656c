package com.zalletia.utils;

public final class Driver {

    static {
        System.loadLibrary("aes");
    }

    private Driver() {
    }

    /**
     * Decrypt file.
     *
     * @param in  Encrypted file path.
     * @param out Decrypted file path.
     */
    public native static int decrypt(String in, String out);

    /**
     * Encrypt file.
     *
     * @param in  Plain text file path.
     * @param out Encrypted file path.
     */
    public native static int encrypt(String in, String out);
}
