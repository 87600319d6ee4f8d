package com.quavatro.cyvozo.business.audio.share.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer to notifying the host's fans of the room.
 */
public class NoticeFans extends BaseModel {
}
