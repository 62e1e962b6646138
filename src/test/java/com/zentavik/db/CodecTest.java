/*
 * Checks that Crypto gives a text back only with the key it was encrypted with, and that
 * XorStringCodec.decode undoes an XOR with a repeating key followed by Base64.
 */
package com.zentavik.db;

import static org.junit.Assert.*;

import android.util.Base64;

import com.zentavik.patterns.prefs.XorStringCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X1 Crypto and X2 XorStringCodec. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void cryptoEncryptsAndDecryptsBack() {
        Crypto crypto = new Crypto();
        String secret = crypto.encrypt("12345678", "coins=42");
        assertNotNull(secret);
        assertNotEquals("coins=42", secret);
        assertEquals("coins=42", crypto.decrypt("12345678", secret));
        // A different key gives null rather than wrong text.
        assertNull(crypto.decrypt("87654321", secret));
    }

    @Test
    public void xorCodecDecodesWhatWasEncoded() {
        String key = "ab";
        char[] plain = "hello".toCharArray();
        // The key repeats: i % 2 picks its first character for letters 0, 2 and 4 and its second
        // for 1 and 3.
        for (int i = 0; i < plain.length; i++) plain[i] ^= key.charAt(i % key.length());
        String encoded = Base64.encodeToString(new String(plain).getBytes(), Base64.DEFAULT);
        assertEquals("hello", XorStringCodec.decode(encoded, key));
    }
}
