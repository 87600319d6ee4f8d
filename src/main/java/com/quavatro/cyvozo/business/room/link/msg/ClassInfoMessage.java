/*
 * Public-field holder for uid, tp and a nested ClassInfo that pairs a class_id with a name.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ClassInfoMessage implements ProguardKeep {
    public int uid;
    public ClassInfo class_info;
    public String tp;

    public static class ClassInfo {
        public String class_id;
        public String name;
    }
}
