package com.quavatro.cyvozo.common.plugin.model;

import java.io.Serializable;

/**
 * Common part of every back-end answer: the error code (0 is success) and its message.
 */
public class BaseModel implements Serializable {

    public int dm_error;

    public String error_msg;

    public boolean isSuccess() {
        return dm_error == 0;
    }
}
