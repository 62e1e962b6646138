package com.zentavik.patterns.prefs;

import android.util.Base64;

public final class XorStringCodec {

    /**
     * Decode a string (decode base64 + xor content)
     * @param value a base64, xor'ed encoded string
     * @param keypass encoding key used to encode the string
     * @return non encoded string
     */
    public static String decode(String value, String keypass) {
        // The decoded bytes become a String in the platform default charset before the xor.
        return xor(new String(Base64.decode(value, Base64.DEFAULT)), keypass);
    }

    /**
     * The key repeats in a cycle. A 5-char value with a 2-char key uses key chars 0,1,0,1,0. An
     * empty key throws ArithmeticException from the modulus.
     */
    private static String xor(String a, String b) {
        char[] result = a.toCharArray();
        final int al = result.length;
        char[] ret = b.toCharArray();
        final int bl = ret.length;
        char[] xored = new char[al];
        for (int i = 0; i < al; i++) xored[i] = (char) (result[i] ^ ret[i % bl]);
        return new String(xored);
    }
}
