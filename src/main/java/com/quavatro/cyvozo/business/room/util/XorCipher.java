/*
 * XORs each byte with the key's characters repeated cyclically, so applying it twice with the same
 * key restores the input.
 */
package com.quavatro.cyvozo.business.room.util;

public class XorCipher {
    public static byte[] xor(byte[] sourceArray, String key) {

        // Null or empty input or key gives null.
        if(sourceArray == null || key == null || sourceArray.length == 0 || key.length() == 0) {
            return null;
        }

        byte[] result = new byte[sourceArray.length];

        try {
            char[] keyArray = key.toCharArray();
            int sourceLength = sourceArray.length;
            int keyIndex = 0;
            for (int i = 0; i < sourceLength; i++) {
                keyIndex = i % keyArray.length;
                // The byte cast keeps only the low 8 bits, so for example source 0x41 XOR key
                // character 'B' (0x42) gives 0x03.
                result[i] = (byte) (sourceArray[i] ^ keyArray[keyIndex]);
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }
}
