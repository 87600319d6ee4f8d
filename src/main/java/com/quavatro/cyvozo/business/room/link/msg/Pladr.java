/*
 * Public string fields with no behaviour; each starts null and callers read and write them
 * directly.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class Pladr implements ProguardKeep {
    public String address;
    public String m;
    public String s0;
    public String s1;
    public String s2;
    public String s3;
}
