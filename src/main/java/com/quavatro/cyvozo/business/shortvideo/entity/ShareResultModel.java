/*
 * Share response with title, content and address, carrying dm_error and error_msg itself instead
 * of extending BaseModel.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;

public class ShareResultModel implements Serializable {

    public String content;
    public String share_addr;
    public String title;
    public int dm_error;
    public String error_msg;
}
