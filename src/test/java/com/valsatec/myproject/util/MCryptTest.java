/*
 * Round-trips strings through `MCrypt`: encrypting, hex-encoding, then decrypting the hex with a
 * separate `MCrypt` instance, the way the app and the service exchange values.
 */
package com.valsatec.myproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MCryptTest {

    /** The app sends bytesToHex(encrypt(x)); the service answers the same way and the app decrypts. */
    @Test
    public void hexCipherTextRoundTripsAndHidesTheText() throws Exception {
        MCrypt mcrypt = new MCrypt();
        // The cases are an e-mail, a string of exactly 16 ASCII bytes, text with non-ASCII
        // characters, and the empty string.
        for (String text : new String[]{"driver@example.com", "exactly sixteen!", "Grüße 42", ""}) {
            String hex = MCrypt.bytesToHex(mcrypt.encrypt(text));
            // Each byte is two hex characters, so the hex length must be a whole number of 16-byte
            // blocks (32 characters each).
            assertEquals(0, hex.length() % 32);
            if (!text.isEmpty()) {
                // The hex must differ from the plain text's own hex. This is skipped for empty
                // text.
                assertNotEquals(MCrypt.bytesToHex(text.getBytes("UTF-8")), hex);
            }
            // A fresh instance decrypts, so decryption needs no state from the instance that
            // encrypted. Both sides use UTF-8.
            assertEquals(text, new String(new MCrypt().decrypt(hex), "UTF-8"));
        }
    }
}
