/*
 * Wraps android.util.Base64 without line wrapping and adds variants that XOR the bytes with a
 * repeating key. encode(message, hashKey) XORs first and then encodes, while decode(encoded,
 * hashKey) decodes first and then XORs, so the same key applied in reverse order restores the
 * text.
 */
package com.dalterio.onthego.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    public static String encode(String message) {
        return Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
    }

    public static String encode(int message) {
        return Base64.encodeToString(String.valueOf(message).getBytes(), Base64.NO_WRAP);
    }

    public static String encode(String message, String hashKey) {
        return Base64.encodeToString(xor(message.getBytes(), hashKey), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        try {
            // The catch only covers the checked charset exception; invalid Base64 input makes
            // Base64.decode throw IllegalArgumentException instead.
            return new String(Base64.decode(encoded.getBytes(), Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String encoded, String hashKey) {
        try {
            return new String(xor(Base64.decode(encoded.getBytes(), Base64.NO_WRAP), hashKey), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cycles the key over the message: with a 3-byte key, message byte 0 uses key byte 0, byte 3
     * uses key byte 0 again, and byte 4 uses key byte 1. Applying the same key twice gives back
     * the input, and an empty message returns an empty array.
     */
    private static byte[] xor(byte[] message, String hashKey) {
        byte[] ret = new byte[message.length];
        byte[] keys = hashKey.getBytes();
        int ki = 0;

        for (int i = 0; i < message.length; ++i) {
            ret[i] = (byte) (message[i] ^ keys[ki]);
            ki++;
            if (ki >= keys.length) {
                ki = 0;
            }
        }
        return ret;
    }
}
