/*
 * Static helpers for the chat HTTP endpoints. Each one fills a private ParamEntity subclass whose
 * RequestConfig annotation gives the endpoint name and URL builder, pairs it with a response
 * wrapper for the expected model class, and returns the Observable from HttpRequests.send. They
 * cover contact list paging, message fetching in both directions, sending messages and gifts,
 * deleting conversations and messages, receive and reminder settings, user configuration, unread
 * clearing, a reminder config value and read marks. The two gift senders pass the caller's
 * HttpCallback; every other helper passes null and leaves results to the returned Observable. Each
 * call builds a fresh parameter object, so no state is shared between calls.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.quavatro.cyvozo.business.imchat.entity.GiftSendModel;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatReminderConfigEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.room.entity.SendGiftModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class IMChatNetManager {

    /**
     * 获取联系人列表
     */
    @URLBuilder.RequestConfig(name = "MESSAGE_V2_LIST", builder = InkeDefaultURLBuilder.class)
    private static class IMChatContactsParam extends ParamEntity {
        public long version_id;//版本号
        public long update_time;//本地更新时间
    }

    /**
     * The contact sync in IMChatDataManager calls this with its stored version cursor and the
     * current time in milliseconds.
     */
    public static Observable<BeanResponse<IMChatContactResult>> getContactList(long version_id, long update_time) {
        IMChatContactsParam params = new IMChatContactsParam();
        params.version_id = version_id;
        params.update_time = update_time;
        // The wrapper is given the model class so the answer can be parsed into
        // IMChatContactResult.
        BeanResponse<IMChatContactResult> rspInkeDefault = new BeanResponse<>(IMChatContactResult.class);
        // Every helper in this class passes a byte of 0 as the last argument.
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    /**
     * 获取会话列表历史消息
     */
    @URLBuilder.RequestConfig(name = "MESSAGE_V2_FETCH", builder = InkeDefaultURLBuilder.class)
    private static class IMChatMessageParam extends ParamEntity {
        /**
         * The helpers set this to the exact spellings "backword" or "forword", and those strings
         * are what get sent.
         */
        public String type; // 分页类型 backword forword

        public int contact_type;// 会话类型  0 普通会话 1打招呼会话  100系统消息

        public long peer_id; // 联系人ID

        public long version_id;// 版本号

        public long msgid; // 消息id
    }

    /**
     * Only the peer, contact type and direction are set, so version_id and msgid keep their
     * default of 0. For example, fetchMessagesBackward(42, 0) sends type "backword", contact_type
     * 0, peer_id 42, version_id 0 and msgid 0.
     */
    public static Observable<BeanResponse<IMChatMessageResult>> fetchMessagesBackward(long peer_id, int contact_type) {
        IMChatMessageParam params = new IMChatMessageParam();
        params.contact_type = contact_type;
        params.peer_id = peer_id;
        params.type = "backword";
        BeanResponse<IMChatMessageResult> rspInkeDefault = new BeanResponse<>(IMChatMessageResult.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    /**
     * Forward fetch from a version: the int peer id widens into the long field, and msgid stays 0.
     */
    public static Observable<BeanResponse<IMChatMessageResult>> fetchMessagesForward(int peer_id,
                                                                                   long version_id, int contact_type) {
        IMChatMessageParam params = new IMChatMessageParam();
        params.contact_type = contact_type;
        params.peer_id = peer_id;
        params.version_id = version_id;
        params.type = "forword";
        return HttpRequests.send(params, new BeanResponse<>(IMChatMessageResult.class), null, (byte) 0);
    }

    /**
     * Backward fetch anchored at a message; unlike fetchMessagesBackward, it also sets msgid and
     * version_id.
     */
    public static Observable<BeanResponse<IMChatMessageResult>> fetchMessagesFromMsgId(int peer_id,
                                                                                      long id, long version_id, int contact_type) {
        IMChatMessageParam params = new IMChatMessageParam();
        params.contact_type = contact_type;
        params.peer_id = peer_id;
        params.version_id = version_id;
        params.msgid = id;
        params.type = "backword";
        return HttpRequests.send(params, new BeanResponse<>(IMChatMessageResult.class), null, (byte) 0);
    }


    /**
     * 发送消息
     */
    @URLBuilder.RequestConfig(name = "MESSAGE_V2_SEND", builder = InkeDefaultURLBuilder.class)
    private static class IMChatSendParam extends ParamEntity {
        public int peer_id; // 联系人ID

        public int type; // 消息类型

        public IMChatContent content;

        public long seq_id; //消息seq_id

        public String nick; // 发送者昵称
    }

    public static Observable<BeanResponse<IMChatSendResult>> sendMessage(String content, String nick, int type,
                                                                         int peerId, long seqId) {
        IMChatSendParam params = new IMChatSendParam();
        // The content arrives as a JSON string and is parsed into IMChatContent before it is put
        // on the request.
        params.content = SafeJsonUtils.fromJson(content, IMChatContent.class);
        params.type = type;
        params.peer_id = peerId;
        params.seq_id = seqId;
        params.nick = nick;
        return HttpRequests.send(params,
                new BeanResponse<>(IMChatSendResult.class), null,
                (byte) 0);
    }


    /**
     * Shares its endpoint name with SendGiftParamByType but carries no combo code or business
     * fields.
     */
    @URLBuilder.RequestConfig(name = "MESSAGE_SEND_GIFT", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class SendGiftParam extends ParamEntity {
        int id;
        int type;
        int gift_id;
        int repeat;
        int bundle;
    }

    public static Observable<BeanResponse<GiftSendModel>> sendGift(IMChatContent message,
                                                                   int peerId,
                                                                   HttpCallback callback) {
        // The message must carry gift content, because its gift id and repeat count are read
        // without a null check.
        IMChatMessageGiftContent giftContent = message.getGift_content();

        SendGiftParam params = new SendGiftParam();

        params.id = peerId;
        // Type and bundle are fixed at 1; only the recipient, gift and repeat count vary.
        params.type = 1;
        params.gift_id = giftContent.gift_id;
        params.repeat = giftContent.repeat;
        params.bundle = 1;

        BeanResponse<GiftSendModel> rspInkeDefault = new BeanResponse<>(GiftSendModel.class);

        // Unlike most helpers, this one passes the caller's callback through to HttpRequests.send.
        Observable<BeanResponse<GiftSendModel>> observable = HttpRequests.send(params,
                rspInkeDefault, callback, (byte) 0);

        return observable;
    }

    /**
     * Same endpoint name as SendGiftParam, with the gift wall's combo code and business fields
     * added.
     */
    @URLBuilder.RequestConfig(name = "MESSAGE_SEND_GIFT", builder = InkeDefaultURLBuilder.class)
    private static class SendGiftParamByType extends ParamEntity {
        public int id;
        public int type;
        public int gift_id;
        public int repeat;
        public int bundle;
        public String combo_code;
        public int bz_type;
        public int buz_id;
    }

    /**
     * Sends a gift from a gift wall to a user (id) outside a private chat, e.g. to the host of a
     * live record: the gift, its repeat count, bundle, combo code and business type as the wall
     * gives them; the wall's send flag goes as buz_id.
     */
    public static Observable<ObjectResponse<SendGiftModel>> sendGiftByType(HttpCallback<ObjectResponse<SendGiftModel>> callback,
                                                                         int id, int type, GiftSendParam param) {
        SendGiftParamByType params = new SendGiftParamByType();
        params.id = id;
        params.type = type;
        params.gift_id = param.giftId;
        params.repeat = param.repeatCount;
        params.bundle = param.bundleId;
        params.combo_code = param.comboCode;
        params.bz_type = param.bizType;
        params.buz_id = param.sendFlag;
        // The answer is parsed into an ObjectResponse rather than the BeanResponse the other
        // helpers use.
        return HttpRequests.send(params, new ObjectResponse<>(SendGiftModel.class), callback, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_SESSION_DEl", builder = InkeDefaultURLBuilder.class)
    private static class IMChatDelContactParam extends ParamEntity {
        public int peer_id;
    }

    /**
     * 删除会话
     */
    public static Observable<BeanResponse<BaseModel>> deleteContact(int peerid) {
        // Deletes one conversation, identified only by the peer id.
        IMChatDelContactParam params = new IMChatDelContactParam();
        params.peer_id = peerid;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }


    @URLBuilder.RequestConfig(name = "MESSAGE_V2_SESSION_DEl_LIST", builder = InkeDefaultURLBuilder.class)
    private static class DeleteListParam extends ParamEntity {
        public int contact_type;
    }

    /**
     * 批量删除会话
     */

    public static Observable<BeanResponse<BaseModel>> deleteContactList(int contact_type) {
        // Deletes conversations by contact type alone; no peer id is sent.
        DeleteListParam params = new DeleteListParam();
        params.contact_type = contact_type;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }


    @URLBuilder.RequestConfig(name = "MESSAGE_V2_DEL", builder = InkeDefaultURLBuilder.class)
    private static class IMChatDelMessageParam extends ParamEntity {
        public long msg_id;

        public long send_id;

        public long receive_id;
    }

    /**
     * 个人删除消息
     */
    public static Observable<BeanResponse<BaseModel>> deleteMessage(long msg_id, long send_id, long receive_id) {
        // Identifies the message by its id together with the sender and receiver ids.
        IMChatDelMessageParam params = new IMChatDelMessageParam();
        params.msg_id = msg_id;
        params.send_id = send_id;
        params.receive_id = receive_id;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_RECEIVE_RANGE", builder = InkeDefaultURLBuilder.class)
    private static class SetReceiveRangeParam extends ParamEntity {
        public int range_type;
        public int contact_type;
    }

    /**
     * 设置接收消息范围
     */
    public static Observable<BeanResponse<BaseModel>> setReceiveRange(int range, int contact_type) {
        // The range is sent as range_type and applies to one contact type.
        SetReceiveRangeParam params = new SetReceiveRangeParam();
        params.range_type = range;
        params.contact_type = contact_type;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_RECEIVE_REMIND", builder = InkeDefaultURLBuilder.class)
    private static class RemindParam extends ParamEntity {
        public int remind_type;
        public int contact_type;
    }


    /**
     * 设置接收消息提醒
     */
    public static Observable<BeanResponse<BaseModel>> setRemindType(int remind_type, int contact_type) {
        // Like the receive range, the reminder type applies to one contact type.
        RemindParam params = new RemindParam();
        params.remind_type = remind_type;
        params.contact_type = contact_type;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_USER_CONFIG", builder = InkeDefaultURLBuilder.class)
    private static class UserConfigParam extends ParamEntity {

    }


    /**
     * 获取用户IM信息配置
     */
    public static Observable<BeanResponse<UserConfigEntity>> getUserConfig() {
        // The parameter class declares no fields, so nothing call-specific is added to the
        // request.
        UserConfigParam params = new UserConfigParam();
        BeanResponse<UserConfigEntity> rspInkeDefault = new BeanResponse<>(UserConfigEntity.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_UNREAD_CLEAN", builder = InkeDefaultURLBuilder.class)
    private static class ContactUnreadCleanParam extends ParamEntity {
        public int peer_id;
        public int contact_type;
    }


    /**
     * 清空会话未读数
     */
    public static Observable<BeanResponse<BaseModel>> cleanContactUnread(int peer_id, int contact_type) {
        // Clears the unread count of one conversation, identified by peer and contact type.
        ContactUnreadCleanParam params = new ContactUnreadCleanParam();
        params.peer_id = peer_id;
        params.contact_type = contact_type;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_UNREAD_CLEAN_LIST", builder = InkeDefaultURLBuilder.class)
    private static class ContactUnreadCleanListParam extends ParamEntity {
        public int contact_type;
    }

    /**
     * 批量清空会话未读数
     */
    public static Observable<BeanResponse<BaseModel>> cleanContactUnreadList(int contact_type) {
        // Clears unread counts by contact type alone, with no peer id.
        ContactUnreadCleanListParam params = new ContactUnreadCleanListParam();
        params.contact_type = contact_type;
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    /**
     * Unlike the message endpoints, this uses InkeURLBuilder and the raw app-config endpoint.
     */
    @URLBuilder.RequestConfig(name = "APPCONFIG_GET_RAW", cacheable = true, builder = InkeURLBuilder.class)
    private static class ChatReminderConfigParam extends ParamEntity {
        public String key;//配置项key
    }

    /**
     * 获取配置
     */
    public static Observable<BeanResponse<IMChatReminderConfigEntity>> getReminderConfig() {
        ChatReminderConfigParam params = new ChatReminderConfigParam();
        // The key is fixed, so this always asks for the same config entry.
        params.key = "message_show_type";
        BeanResponse<IMChatReminderConfigEntity> rspInkeDefault = new BeanResponse<>(IMChatReminderConfigEntity.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_READ", builder = InkeURLBuilder.class, cacheable = true)
    private static class MessageReadParam extends ParamEntity {
        public long msg_id;

        public long send_id;

        public long receive_id;
    }


    public static Observable<BeanResponse<BaseModel>> markMessageRead(long msg_id, long send_id,
                                                                      long receive_id) {
        // Marks a message read by its id together with the sender and receiver ids, built with
        // InkeURLBuilder rather than the default builder.
        MessageReadParam params = new MessageReadParam();
        params.msg_id = msg_id;
        params.send_id = send_id;
        params.receive_id = receive_id;

        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        return HttpRequests.send(params, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "MESSAGE_V2_MERGE_DATA", builder = InkeURLBuilder.class, cacheable = true)
    private static class UploadOldPeerIdsParam extends ParamEntity {
        public Integer[] peer_ids;
        public int num;
    }

}
