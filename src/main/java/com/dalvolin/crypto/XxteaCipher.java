package com.dalvolin.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Symmetric block cipher based on the XXTEA algorithm (Corrected Block
 * TEA). Operates on 32-bit words with a 128-bit (16-byte) key and
 * 6&nbsp;+&nbsp;52/n rounds for n words.
 */
public final class XxteaCipher {

    /** Magic delta constant used by Corrected Block TEA. */
    private static final int DELTA = 0x9e3779b9;

    /**
     * Encrypts {@code plainText} with {@code key} and returns the ciphertext
     * as a byte array. Character encoding is UTF-8. The key is padded with
     * zeros or cut to 16 bytes. An empty plaintext is returned as is.
     * Returns {@code null} if the encoding fails.
     */
    public static final byte[] encrypt(String plainText, String key) {
        try {
            byte[] plainBytes = plainText.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");

            if (plainBytes.length == 0)
                return plainBytes;

            int[] plainWords = toIntArray(plainBytes, true);
            byte[] normalizedKey = keyBytes;

            if (keyBytes.length != 16) {
                normalizedKey = new byte[16];
                if (keyBytes.length < normalizedKey.length)
                    System.arraycopy(keyBytes, 0, normalizedKey, 0, keyBytes.length);
                else
                    System.arraycopy(keyBytes, 0, normalizedKey, 0, normalizedKey.length);
            }

            int[] keyWords = toIntArray(normalizedKey, false);
            int[] encrypted = plainWords;
            int n = encrypted.length - 1;

            if (n > 0) {
                int rounds = 6 + 52 / (n + 1);
                int round = rounds;

                int left = encrypted[n];
                int sum = 0;
                int index = 0;
                while (round-- > 0) {
                    sum += DELTA;
                    int keyIndex = sum >>> 2 & 3;
                    for (index = 0; index < n; index++) {
                        int right = encrypted[index + 1];
                        encrypted[index] = encrypted[index] + mix(sum, right, left, index, keyIndex, keyWords);
                        left = encrypted[index];
                    }
                    int right = encrypted[0];
                    encrypted[n] = encrypted[n] + mix(sum, right, left, index, keyIndex, keyWords);
                    left = encrypted[n];
                }
            }

            byte[] out = new byte[encrypted.length << 2];
            for (int i = 0; i < out.length; i++) {
                int shift = (i & 3) << 3;
                out[i] = ((byte) (encrypted[i >>> 2] >>> shift));
            }
            return out;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static int mix(int s, int y, int z, int p, int e, int[] k) {
        int a = (z >>> 5) ^ (y << 2);
        int b = (y >>> 3) ^ (z << 4);
        int c = (s ^ y) + (k[(p & 3) ^ e] ^ z);
        return (a + b) ^ c;
    }

    private static int[] toIntArray(byte[] data, boolean appendLength) {
        int len = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
        int[] result;
        if (appendLength) {
            result = new int[len + 1];
            result[len] = data.length;
        } else {
            result = new int[len];
        }

        int len2 = data.length;
        for (int i = 0; i < len2; ++i)
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);

        return result;
    }
}
