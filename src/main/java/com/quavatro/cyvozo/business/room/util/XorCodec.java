/*
 * XORs a byte array with a repeating character key; passing the result through again with the same
 * key restores the input.
 */
package com.quavatro.cyvozo.business.room.util;

/**
 * Xor
 */
public class XorCodec {

    /**
     * 使用Xor加密/解密
     */
    public static byte[] xorBytes(byte[] msg,String codes) {
        byte[] buffer = null;

        // A null or empty message or key returns null.
        if( msg == null || codes == null || msg.length == 0 || codes.length() == 0 )
        {
            return buffer;
        }

        buffer = new byte[ msg.length ];

        try{

            char[] miarry = codes.toCharArray();

            final int len = msg.length;
            for (int i = 0; i < len; ++i) {
                // The key repeats: with a 3-character key, byte 5 uses key character 5 % 3 = 2.
                // Only the low 8 bits of each character survive the cast to byte.
                final int num = i % miarry.length;
                buffer[ i ] = (byte)(msg[ i ] ^ miarry[ num ]);
            }

        }catch( Exception ex ){
            buffer = null;
        }

        return buffer;
    }
}
