/*
 * Logs at info level, under the given tag prefixed with "ClubLogger_".
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.logger.IKLog;

public class ClubLogger{
    public static void log(String tag, String msg){
        IKLog.info("ClubLogger_" + tag, msg);
    }
}
