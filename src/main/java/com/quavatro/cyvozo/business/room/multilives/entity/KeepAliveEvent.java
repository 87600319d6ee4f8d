/*
 * Carries a keep-alive result as a content string and an error code; code 0 counts as success, and
 * 601 has its own check.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class KeepAliveEvent implements ProguardKeep{
    public String content;
    public int err;

    public KeepAliveEvent(String content, int err){
        this.err = err;
        this.content = content;
    }
    public boolean isError601(){
        return err == 601;
    }
    public boolean isSucces() {
        return err == 0;
    }
}
