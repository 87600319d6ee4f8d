/*
 * Bridges the app's chat contact data and the chat storage library's ChatContact. setValue copies
 * a contact received as IMChatContactAidEntity into the stored form, turning its last message and
 * contact user into JSON strings. The static helpers read those strings back into UserModel,
 * IMChatUserEntity or IMChatContentLastMsg for any IChatContact.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMChatContactEntity extends ChatContact implements ProguardKeep {

    /**
     * Field names differ between the two forms: last_msg_id goes to last_msgid and del_status goes
     * to delete_flag.
     */
    public void setValue(IMChatContactAidEntity entity) {
        this.peer_id = entity.peer_id;
        this.last_msgid = entity.last_msg_id;
        this.unread_count = entity.unread_count;
        this.version_id = entity.version_id;
        this.update_time = entity.update_time;
        this.contact_type = entity.contact_type;
        this.last_msg = JsonUtils.toJson(entity.last_msg);
        this.contact_user = JsonUtils.toJson(entity.contact_user);
        this.delete_flag = entity.del_status;
        this.unread_gift_count = entity.unread_gift_count;
        this.sort_key = entity.sort_key;
    }

    /**
     * This and getChat_user_bean parse the same contact_user string into different types; both
     * return null when no string is stored.
     */
    public static UserModel getContact_user_bean(IChatContact entity) {
        return entity.getContact_user() != null ? JsonUtils.fromJson(entity.getContact_user(), UserModel.class) : null;
    }

    /**
     * The stored last message keeps content as a nested value, create_time in milliseconds and
     * is_sender as a boolean. These three are removed before the generic parse and then set by
     * hand: content is parsed as IMChatContent, 1234567 ms becomes 1234 seconds, and true becomes
     * 1. A delete_flag of 2 forces status to 2.
     */
    public static IMChatContentLastMsg getLast_msg_bean(IChatContact entity) {
        IMChatContentLastMsg last_msgBean = null;
        if (entity.getLast_msg() != null) {
            try {
                JSONObject jsonObject = new JSONObject(entity.getLast_msg());
                String content = jsonObject.optString("content");
                jsonObject.remove("content");
                long create_time = jsonObject.optLong("create_time");
                jsonObject.remove("create_time");
                boolean is_sender = jsonObject.optBoolean("is_sender");
                jsonObject.remove("is_sender");
                last_msgBean = JsonUtils.fromJson(jsonObject.toString(), IMChatContentLastMsg.class);
                if (last_msgBean != null) {
                    last_msgBean.content = JsonUtils.fromJson(content, IMChatContent.class);
                    last_msgBean.create_time = (int) (create_time / 1000);
                    last_msgBean.is_sender = is_sender ? 1 : 0;
                    if (last_msgBean.delete_flag == 2) {
                        last_msgBean.status = 2;
                    }
                }
            } catch (JSONException e) {}
        }
        // When the JSON cannot be parsed or the generic parse gives null, the whole raw string is
        // parsed directly as a fallback.
        if (last_msgBean == null && entity.getLast_msg() != null) {
            last_msgBean = JsonUtils.fromJson(entity.getLast_msg(), IMChatContentLastMsg.class);
        }
        return last_msgBean;
    }

    public static IMChatUserEntity getChat_user_bean(IChatContact entity) {
        return entity.getContact_user() != null ? JsonUtils.fromJson(entity.getContact_user(), IMChatUserEntity.class) : null;
    }
}
