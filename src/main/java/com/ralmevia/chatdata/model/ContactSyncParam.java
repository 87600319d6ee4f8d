package com.ralmevia.chatdata.model;

/**
 * 联系人同步参数: versionId is the newest stored contact's version (0 for a first sync).
 */
public class ContactSyncParam {
    public long versionId;
}
