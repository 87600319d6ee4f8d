/*
 * Builds a request signature by joining the time, request path and time span in an arrangement
 * chosen by path length, then encoding the resulting bytes with AutoTrackMd5Utils.
 */
package com.quavatro.cyvozo.autotrack.sign;

import android.text.TextUtils;

import com.quavatro.cyvozo.autotrack.utils.AutoTrackMd5Utils;

public class RequestSigner
{
    /**
     * XORs each char with a fixed mask; applying it twice returns the input.
     */
    public static String xorString(String input)
    {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ 20000);
        return new String(chars);
    }

    /**
     * Paths longer than four characters, paths of one to four characters, and null or empty paths
     * each use their own arrangement.
     */
    public static String computeSign(long curTime, String reqPath, String timeSpan)
    {
        String sign = "";
        if ((!TextUtils.isEmpty(reqPath)) && (reqPath.length() > 4))
        {
            sign = curTime + reqPath + xorString(sign) + timeSpan;
        }
        else if ((!TextUtils.isEmpty(reqPath)) && (reqPath.length() <= 4))
        {
            sign = curTime + reqPath + xorString(sign) + timeSpan + xorString(sign);
        }
        else
        {
            sign = curTime + xorString(sign) + timeSpan + xorString(sign);
        }

        sign = AutoTrackMd5Utils.encode(sign.getBytes());

        return sign;
    }
}
