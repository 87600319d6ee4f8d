/*
 * Upload authorization result holding the upload URL, token, resource id, channel, secret_key,
 * acess_id, a result URL and an integer find, all as public fields.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 鉴权结果
 */
public class UploadAuthResultModel extends BaseModel {
    public String upload_url;
    public String token;
    public String resid;
    public String channel;
    public String secret_key;
    public String acess_id;
    public String url;
    public int find;

}
