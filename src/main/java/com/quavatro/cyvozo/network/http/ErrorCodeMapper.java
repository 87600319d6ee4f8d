package com.quavatro.cyvozo.network.http;

/**
 * ResponseCodes.toKnownCode under the name some callers use.
 */
public final class ErrorCodeMapper {

    private ErrorCodeMapper() {
    }

    public static int map(int code) {
        return ResponseCodes.toKnownCode(code);
    }
}
