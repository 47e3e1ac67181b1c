/*
 * Two nested holders each pick a flag set for android.util.Base64, and both go through one private
 * decode. The null check and the error catch therefore live in a single place.
 */
package com.samsung.android.authfw.pass.common.utils;

/**
 * Text encodings of binary values exchanged with the pass service. Each decoder returns null for
 * null or malformed input.
 */
public final class Encoding {

    private Encoding() {
        throw new AssertionError();
    }

    public static final class Base64 {
        private Base64() {
            throw new AssertionError();
        }

        public static byte[] decode(String data) {
            return Encoding.decode(data, android.util.Base64.DEFAULT);
        }
    }

    public static final class Base64Url {
        private Base64Url() {
            throw new AssertionError();
        }

        public static byte[] decode(String data) {
            // URL_SAFE decodes the alphabet that uses '-' and '_' in place of '+' and '/'.
            // Standard Base64 text using those two characters is rejected here and comes back as
            // null.
            return Encoding.decode(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        }
    }

    private static byte[] decode(String data, int flags) {
        if (data == null) {
            return null;
        }
        try {
            return android.util.Base64.decode(data, flags);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
