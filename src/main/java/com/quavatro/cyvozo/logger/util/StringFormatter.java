/*
 * Fills each %s in the message, left to right, with the next argument's String.valueOf text, and
 * puts any extra arguments in brackets at the end; for example, ("x %s", 1, 2) gives "x 1 [2]".
 */
package com.quavatro.cyvozo.logger.util;

public class StringFormatter {
    public static String format(String msg, Object... args) {
        // A null message becomes the text "null".
        msg = String.valueOf(msg);

        StringBuilder builder = new StringBuilder(
                msg.length() + (args.length * 16));
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = msg.indexOf("%s", templateStart);
            // Placeholders left over once the arguments run out stay as a literal %s.
            if (placeholderStart == -1) {
                break;
            }
            builder.append(msg, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(msg, templateStart, msg.length());
        if (i < args.length) {
            builder.append(" [")
                    .append(args[i++]);
            while (i < args.length) {
                builder.append(", ")
                        .append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
}
