package com.valsatec.myproject.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request cipher shared with the web service: AES-128/CBC without padding; the plain text is
 * padded with spaces to a multiple of 16 bytes (PHP mcrypt style). Cipher text travels as hex.
 */
public class MCrypt {
    private static final String IV = "r7Kq2VxT9mLc4HsB";
    private static final String SECRET_KEY = "Vs8pN3dQ6wZe1JfA";

    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;

    public MCrypt() {
        ivSpec = new IvParameterSpec(IV.getBytes());
        keySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cipher bytes of the UTF-8 text padded with spaces.
     */
    public byte[] encrypt(String text) throws Exception {
        byte[] plain = text.getBytes("UTF-8");
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Arrays.fill(padded, plain.length, padded.length, (byte) ' ');
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(padded);
    }

    /**
     * Takes hex cipher text and returns the plain bytes without the trailing padding.
     */
    public byte[] decrypt(String code) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] plain = cipher.doFinal(hexToBytes(code.trim()));
        int end = plain.length;
        while (end > 0 && (plain[end - 1] == ' ' || plain[end - 1] == 0)) {
            end--;
        }
        return Arrays.copyOf(plain, end);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String str) {
        byte[] buffer = new byte[str.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}
