/*
 * Maps a response code onto a fixed set of nine values; for example 404 becomes -1, while 1402
 * stays 1402.
 */
package com.quavatro.cyvozo.network.http;

public class ResponseCodes {
    // 已知的返回码原样返回，其余返回 -1
    public static int toKnownCode(int code) {
        switch (code) {
            case 0:
            case 499:
            case 500:
            case 604:
            case 1101:
            case 1102:
            case 1103:
            case 1402:
            case 10001:
                return code;
            default:
                return -1;
        }
    }
}
