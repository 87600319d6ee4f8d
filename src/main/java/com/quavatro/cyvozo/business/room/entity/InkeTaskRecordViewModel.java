/*
 * Holds one segment string and prints it for logging.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class InkeTaskRecordViewModel extends BaseModel {
    public String segment;


    /**
     * Wraps segment in single quotes, so a null segment prints as 'null'.
     */
    @Override
    public String toString() {
        return "InkeTaskRecordViewModel{" +
                "segment='" + segment + '\'' +
                '}';
    }
}
