package com.quavatro.cyvozo.network.http;

/**
 * ResponseCodes.toKnownCode under the name some callers use.
 */
public final class ResponseCodeConverter {

    private ResponseCodeConverter() {
    }

    public static int convert(int code) {
        return ResponseCodes.toKnownCode(code);
    }
}
