/*
 * Serializable ANR record. toString prints the time on one line and the stack trace on a
 * tab-indented line below it.
 */
package com.quavatro.cyvozo.monitor.model.anr;

import java.io.Serializable;

public class AnrModel implements Serializable {

    public long anrTime;
    public String anrStackTrace;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("AnrTime:").append(anrTime).append("\n");
        builder.append("\t").append(anrStackTrace);

        return builder.toString();
    }

}
