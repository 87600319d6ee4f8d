/*
 * Converts chat messages between the chat storage library's IChatMessage and the app's
 * IMChatMessageAidEntity. Content is kept as a JSON string, which getContentBean parses into
 * IMChatContent.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class IMChatMessageEntity extends ChatMessage implements ProguardKeep {

    /**
     * Copies every field, including id and msg_error, through the superclass constructor.
     */
    public IMChatMessageEntity(IChatMessage mChatMessage) {
        super(mChatMessage.getId(), mChatMessage.getCreate_time(), mChatMessage.getUpdate_time(), mChatMessage.getMsgid(), mChatMessage.getContent(),
                mChatMessage.getStatus(), mChatMessage.getType(), mChatMessage.getHas_read(), mChatMessage.getIs_sender(), mChatMessage.getSeq_id(),
                mChatMessage.getDelete_flag(), mChatMessage.getPeer_id(), mChatMessage.getVersion_id(), mChatMessage.getMsg_error(),
                mChatMessage.getSort_key());
    }

    /**
     * setValue does not set id or msg_error from the aid entity.
     */
    public IMChatMessageEntity(IMChatMessageAidEntity entity) {
        setValue(entity);
    }

    public void setValue(IMChatMessageAidEntity entity) {
        setPeer_id(entity.peer_id);
        setMsgid(entity.msgid);
        setType(entity.type);
        setStatus(entity.status);
        // Only an is_sender of 1 maps to true; any other value becomes false.
        setIs_sender(entity.is_sender == 1);
        setCreate_time(entity.create_time);
        setUpdate_time(entity.update_time);
        setContent(SafeJsonUtils.toJson(entity.content));
        setSeq_id(entity.seq_id);
        setVersion_id(entity.version_id);
        setHas_read(entity.has_read);
        setSort_key(entity.sort_key);
        setDelete_flag(entity.delete_flag);
    }

    /**
     * Returns null for empty content, otherwise whatever SafeJsonUtils produces for the stored
     * string.
     */
    public static IMChatContent getContentBean(IChatMessage entity) {
        return !StringUtils.isEmpty(entity.getContent()) ? SafeJsonUtils.fromJson(entity.getContent(), IMChatContent.class) : null;
    }
}
