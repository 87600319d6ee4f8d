package com.ralmevia.chatdata.param;

/**
 * 联系人同步参数: versionId is the newest stored contact's version (0 for a first sync).
 */
public class ContactParam {
    public long versionId;
}
