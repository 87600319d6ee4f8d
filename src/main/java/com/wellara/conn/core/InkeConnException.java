/*
 * Unchecked exception for connection errors, so it is thrown without a throws clause; the nested
 * subtype marks a bad connection address and takes only a message.
 */
package com.wellara.conn.core;

public class InkeConnException extends RuntimeException {
    public InkeConnException(String info) {
        super(info);
    }

    public InkeConnException(String info, Throwable t) {
        super(info, t);
    }

    public InkeConnException(Throwable t) {
        super(t);
    }

    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String info) {
            super(info);
        }
    }
}
