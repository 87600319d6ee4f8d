/*
 * Response body for the link list: request and online counts plus the listed users.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class AudioLinkListModel extends BaseModel {
    public int request_num;
    public int online_num;
    public List<AudioLinkUserModel> users;
}
