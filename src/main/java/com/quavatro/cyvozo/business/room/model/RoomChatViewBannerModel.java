/*
 * Response model with one banner object holding the imag_url and skip_url strings.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

public class RoomChatViewBannerModel extends BaseModel {
    
    public static class Banner implements Serializable {
        public String imag_url;
        public String skip_url;
    }

    public Banner banner;
}
