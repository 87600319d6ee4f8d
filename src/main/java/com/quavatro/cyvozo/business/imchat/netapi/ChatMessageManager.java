/*
 * Bridges a one-to-one chat screen to ChatManager's local message store and to the chat network
 * API, handling sending, resending, loading and conversion of messages. To send, it builds a local
 * record through ChatManager, then a step chosen by message type uploads an image or audio file if
 * needed, posts the message JSON, and turns the reply into an IMChatMessageEntity with server ids
 * and a status. Gift messages skip the local record and go straight to the gift API. Loading
 * fetches the newest page first, then either newer messages by version or older pages by message
 * id, and sorts each reply with MessageSorter. setUser must run before sending or loading, because
 * contactJson and userId come from it. loadMessages seeds the lastMsgId and versionId fields that
 * later paging and getLastMessageTime read.
 */
package com.quavatro.cyvozo.business.imchat.netapi;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageSorter;
import com.ralmevia.chatdata.model.ContactSnapshot;
import com.ralmevia.chatdata.model.DeleteParam;
import com.ralmevia.chatdata.model.MessagePage;
import com.ralmevia.chatdata.model.NewMessagesParam;
import com.cyvozo.gift.giftwall.delegate.model.GiftDynamicInfo;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.event.GiftWallRefreshEvent;
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.upload.image.model.UploadImageModel;
import com.quavatro.cyvozo.business.imchat.IMChatContract;
import com.quavatro.cyvozo.business.imchat.entity.ChatUser;
import com.quavatro.cyvozo.business.imchat.entity.GiftSendModel;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageAidEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageResult;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.manager.AudioContentUploader;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.upload.ChatUploader;
import com.quavatro.cyvozo.business.imchat.ui.utils.ImageUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.UploadResponse;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Func1;

/**
 * Holds per-conversation state that the load and send methods share: the peer set by setUser, the
 * local user set by setTargetUser, and the paging cursors lastMsgId and versionId that network
 * replies update.
 */
public class ChatMessageManager implements IMChatContract.ChatDataProvider {

    /**
     * Peer id copied from setUser and used as the conversation key for history loading, saving
     * messages and marking them read. It stays 0 until setUser receives a non-null user.
     */
    private int userId;
    /**
     * Cursor for older pages. loadMessages sets it to the first sorted message id, each
     * loadAllMessages page sets it to next_msgid, and it is used when a page has no startMsgId.
     */
    private long lastMsgId;
    /**
     * Newest version seen. loadMessages raises 0 to 1 after a successful reply, and loadHistory
     * overwrites it with the last sorted message's version.
     */
    private long versionId = 0;

    /**
     * Built by setTargetUser and may be null. In that case sends use the placeholder nickname and
     * buildChatUser returns null for messages the user sent.
     */
    private ChatUser selfUser;
    /**
     * Peer as given to setUser; its id, nick and portrait make up the ChatUser shown on received
     * messages.
     */
    private UserModel contactUser;

    //会话对方序列化
    private String contactJson;

    /**
     * 发消息
     *
     * @param content           文本/图片/音频...实体
     * @param msgType           消息类型
     * @param peer_id           接收方
     * @param seq_id            seq
     * @param callback          发送信件消息
     * @param netCallback       发消息回调信件
     */
    @Override
    public Observable<IChatMessage> sendContent(IMChatContent content, int msgType, int peer_id, long seq_id,
                                              ChatManager.MessageCallback callback, IMChatContract.SendCallback netCallback) {
        // Content is serialized once here, and the same JSON goes into the local record and, on
        // the default path, into the network request.
        String contentJson = SafeJsonUtils.toJson(content);
        // If the JSON is empty or no peer was set through setUser, the stream completes with no
        // items and nothing is stored or sent.
        if (TextUtils.isEmpty(contentJson) || TextUtils.isEmpty(contactJson)) {
            return Observable.empty();
        }
        // Type 6 returns before any local record is built; sendGift calls the gift API directly
        // and reports through netCallback.
        if (msgType == 6) {
            return sendGift(content, peer_id, seq_id, callback, netCallback);
        }

        /**构建入库消息*/
        ContactSnapshot param = new ContactSnapshot();
        // The snapshot carries the peer id in kind, the seq id in timestamp, the type in status,
        // the peer JSON in name and the content JSON in avatar. ChatManager stores it and passes
        // the stored message to the function below.
        param.kind = peer_id;
        param.timestamp = seq_id;
        param.status = msgType;
        param.name = contactJson;
        param.avatar = contentJson;
        param.status = msgType;
        // sendNewMessage gets the per-type function that turns the stored message into a network
        // send, and callback receives the message updates.
        return ChatManager.getInstance().sendNewMessage(param, new Func1<IChatMessage, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IChatMessage msg) {
                return dispatch(msg);
            }

            public Observable<IMChatMessageEntity> dispatch(IChatMessage msg) {
                // Type 99 is only built locally with status 0. Types 2 and 4 upload a file before
                // sending, and every other type posts contentJson as it is.
                switch (msgType) {
                    case 99:
                        return buildLocalMessage(msg, content);
                    case 2:
                        return uploadImageAndSend(msg, content, msgType, peer_id, seq_id, netCallback, 0);
                    case 4:
                        return uploadAudioAndSend(msg, content, msgType, peer_id, seq_id, netCallback);
                    default:
                        return sendRequest(msg, contentJson, msgType, peer_id, seq_id, netCallback);
                }
            }
        }, callback);
    }

    /**
     * Wraps the stored message as an entity with the content JSON and status 0, with no network
     * call, so the message counts as sent at once.
     */
    @NonNull
    private Observable<IMChatMessageEntity> buildLocalMessage(IChatMessage msg, IMChatContent content) {
        return Observable.just(msg).map(new Func1<IChatMessage, IMChatMessageEntity>() {
            @Override
            public IMChatMessageEntity call(IChatMessage iChatMessage) {
                return toMessageEntity(iChatMessage);
            }

            public IMChatMessageEntity toMessageEntity(IChatMessage iChatMessage) {
                // Requires msg to be a ChatMessage, since the entity constructor takes one.
                IMChatMessageEntity messageEntity = new IMChatMessageEntity((ChatMessage) msg);
                messageEntity.setContent(SafeJsonUtils.toJson(content));
                messageEntity.setStatus(0);
                return messageEntity;
            }
        });
    }

    /**
     * Resends a stored message. ChatManager finds it using the DeleteParam built below, and the
     * function reruns the upload or send path chosen by the stored message's own type. Returns an
     * empty stream when no peer is set.
     */
    @Override
    public Observable sendMessage(int peer_id, long msgId, long seq_id, ChatManager.MessageCallback callback,
                               IMChatContract.SendCallback netCallback, ChatManager.DeleteCallback delCallback) {

        if (TextUtils.isEmpty(contactJson)) {
            return Observable.empty();
        }

        /**构建本地删除条件*/
        DeleteParam param = new DeleteParam();
        param.peerId = peer_id;
        param.name = contactJson;
        param.msgId = msgId;
        param.seqId = seq_id;
        // The resend time is the current clock in milliseconds, not the original send time.
        param.timestamp = System.currentTimeMillis();

        /**根据类型重新请求*/
        return ChatManager.getInstance().sendMessage(param, new Func1<IChatMessage, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IChatMessage msg) {
                return dispatch(msg);
            }

            public Observable<IMChatMessageEntity> dispatch(IChatMessage msg) {
                // Content is parsed again from the stored JSON; if it cannot be parsed, nothing is
                // resent.
                IMChatContent content = IMChatMessageEntity.getContentBean(msg);
                if (content == null) {
                    return Observable.empty();
                }
                int msgType = msg.getType();
                if (msgType == 2) {
                    return uploadImageAndSend(msg, content, msgType, peer_id, seq_id, netCallback, 0);
                } else if (msgType == 4) {
                    return uploadAudioAndSend(msg, content, msgType, peer_id, seq_id, netCallback);
                } else {
                    // Types other than 2 and 4 send the stored content string unchanged, without
                    // re-serializing it.
                    return sendRequest(msg, msg.getContent(), msgType , peer_id, seq_id, netCallback);
                }
            }
        }, callback, delCallback);
    }

    /**
     * Uploads the local audio file, copies the returned remote url onto the original content, then
     * posts that content's JSON through sendRequest. If the upload result has no url, the content
     * is sent with whatever url it already held.
     */
    private Observable<IMChatMessageEntity> uploadAudioAndSend(final IChatMessage msg, final IMChatContent content, final int msgType, final int peer_id, final long seq_id, final IMChatContract.SendCallback netCallback) {
        return AudioContentUploader.uploadAudio(content.getAudio_content().localurl)
                .flatMap(new Func1<IMChatContent, Observable<IMChatMessageEntity>>() {
                    @Override
                    public Observable<IMChatMessageEntity> call(IMChatContent imChatContent) {
                        return afterUpload(imChatContent);
                    }

                    public Observable<IMChatMessageEntity> afterUpload(IMChatContent imChatContent) {

                        if (imChatContent != null && imChatContent.getAudio_content().url != null) {
                            content.getAudio_content().url = imChatContent.getAudio_content().url;
                        }
                        String contentJson = SafeJsonUtils.toJson(content);
                        return sendRequest(msg, contentJson, msgType, peer_id, seq_id, netCallback);
                    }
                });
    }

    /**
     * Posts the content JSON and maps the reply to an entity with status 0 on success and 5 on
     * failure. When the reply has data, the server's message id, update time, seq id and version
     * id are copied onto the entity. netCallback, if given, receives the same entity plus the raw
     * result, error code and message.
     */
    @NonNull
    private Observable<IMChatMessageEntity> sendRequest(final IChatMessage msg, final String contentJson, final int msgType, int
            peer_id, long seq_id, final IMChatContract.SendCallback netCallback) {
        // Without a local user, the placeholder nickname string is sent as the sender name.
        return IMChatNetManager.sendMessage(contentJson, selfUser != null ? selfUser.getName() : "昵称", msgType, peer_id, seq_id).map(new Func1<BeanResponse<IMChatSendResult>, IMChatMessageEntity>() {
                    @Override
                    public IMChatMessageEntity call(BeanResponse<IMChatSendResult> rsp) {
                        return toMessageEntity(rsp);
                    }

                    public IMChatMessageEntity toMessageEntity(BeanResponse<IMChatSendResult> rsp) {
                        IMChatMessageEntity messageEntity = new IMChatMessageEntity((ChatMessage) msg);
                        messageEntity.setContent(contentJson);
                        messageEntity.setStatus(rsp.isSuccess() ? 0 : 5);

                        // Error code -1 has its message replaced with the localized no-network
                        // text before it reaches the entity and the callback.
                        if (!rsp.isSuccess() && rsp.getErrorCode() == -1) {
                            rsp.setErrorMessage(AppContexts.getString4(R.string.network_no_avaliable_sixin));
                        }
                        messageEntity.setMsg_error(rsp.getErrorMessage());
                        IMChatSendResult data = rsp.getData();
                        if (data != null) {
                            // Requires data.msg to be present whenever data is, since its fields
                            // are read directly.
                            IMChatSendEntity sendEntity = data.msg;
                            messageEntity.setMsgid(sendEntity.msgid);
                            messageEntity.setUpdate_time(sendEntity.update_time);
                            messageEntity.setSeq_id(sendEntity.seq_id);
                            messageEntity.setVersion_id(sendEntity.version_id);
                        }
                        if (netCallback != null) {
                            netCallback.onResult(messageEntity, rsp.getData(), rsp.getErrorCode(), rsp.getErrorMessage());
                        }
                        return messageEntity;
                    }
                }
        );
    }

    /**
     * Sends a gift straight to the gift API and switches to the Android main thread, so the
     * callback and EventBus posts below run there. The emitted ChatMessage is a new empty message,
     * not one from sendNewMessage, and netCallback gets an entity and result that carry no server
     * ids.
     */
    public Observable<IChatMessage> sendGift(final IMChatContent content, int peer_id, long seq_id,
                                           ChatManager.MessageCallback callback, final IMChatContract.SendCallback netCallback) {
        return IMChatNetManager.sendGift(content, peer_id, null)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<BeanResponse<GiftSendModel>, IChatMessage>() {
                    @Override
                    public IChatMessage call(BeanResponse<GiftSendModel> res) {
                        return toChatMessage(res);
                    }

                    public IChatMessage toChatMessage(BeanResponse<GiftSendModel> res) {
                        ChatMessage message = new ChatMessage();
                        IMChatMessageEntity entity = new IMChatMessageEntity(message);
                        IMChatSendResult result = new IMChatSendResult();
                        result.msg = new IMChatSendEntity();
                        /**回调*/
                        if (netCallback != null) {
                            // The callback runs before the dm_error check, so it also fires on
                            // failure, with the reply's error code and message.
                            netCallback.onResult(entity, result, res.getErrorCode(), res.getErrorMessage());
                        }

                        GiftSendModel model = res.getData();
                        // Only a reply with data and dm_error 0 refreshes the gift wall.
                        if (model != null && model.dm_error == 0) {
                            /**更新礼物墙*/
                            EventBus.getDefault().post(new GiftWallRefreshEvent());

                            /**以下为礼物的升级处理*/
                            GiftDynamicInfo giftDynamicInfo = model.getUpgradeGift();
                            // An upgrade in the reply is posted as a single-gift
                            // RoomGiftWallUpdate carrying the new level and experience values.
                            if (giftDynamicInfo != null) {
                                RoomGiftWallUpdate roomGiftWallUpdate = new RoomGiftWallUpdate();
                                roomGiftWallUpdate.tp = 62;
                                roomGiftWallUpdate.gifts = new ArrayList<>();
                                GiftModel giftModel = new GiftModel();
                                giftModel.id = giftDynamicInfo.gift_id;
                                // level_info is written without being created here, so GiftModel
                                // must already initialize it.
                                giftModel.level_info.giftLevel = giftDynamicInfo.gift_level;
                                giftModel.level_info.curLevelExp = giftDynamicInfo.cur_level_exp;
                                giftModel.level_info.fullLevelExp = giftDynamicInfo.full_level_exp;
                                roomGiftWallUpdate.gifts.add(giftModel);

                                EventBus.getDefault().post(roomGiftWallUpdate);
                            }
                        }
                        return message;
                    }
                });
    }

    /**
     * 获取全部消息
     */
    @Override
    public Observable<List<IChatMessage>> loadAllMessages(rx.functions.Action1<List<IChatMessage>> historyMsgAction) {
        // Peer 1 maps to contact type 100 and every other peer to 0; the type is sent with each
        // page request.
        final int contact_type = getContactType(userId);

        /**请求网络*/
        return ChatManager.getInstance().loadHistory(userId, new Func1<MessagePage, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(MessagePage param) {
                return fetchPage(param);
            }

            // ChatManager calls this for each page. A null page or hasMore false ends paging. The
            // start id comes from the page, or from lastMsgId when the page gives 0. For example,
            // startMsgId 0 with lastMsgId 5000 requests from msgid 5000, with param.lastMsgId
            // passed alongside.
            public Observable<List<IMChatMessageEntity>> fetchPage(MessagePage param) {
                if (param == null || !param.hasMore) {
                    return Observable.empty();
                }
                long msgid = param.startMsgId != 0 ? param.startMsgId : lastMsgId;

                return IMChatNetManager.fetchMessagesFromMsgId(userId, msgid, param.lastMsgId,contact_type).map(new Func1<BeanResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                    @Override
                    public List<IMChatMessageEntity> call(BeanResponse<IMChatMessageResult> rsp) {
                        return toMessageEntities(rsp);
                    }

                    public List<IMChatMessageEntity> toMessageEntities(BeanResponse<IMChatMessageResult> rsp) {
                        List<IMChatMessageEntity> messageEntities = new ArrayList<>();
                        // A failed reply, or one without data, yields an empty list and leaves
                        // lastMsgId unchanged.
                        if (!rsp.isSuccess() || rsp.getData() == null) {
                            return messageEntities;
                        }
                        IMChatMessageResult entity = rsp.getData();
                        // next_msgid is stored before the message list is checked, so it becomes
                        // the fallback start of the next page even when this page has no messages.
                        lastMsgId = entity.next_msgid;
                        if (entity.msgs != null) {
                            for (IMChatMessageAidEntity aidEntity : entity.msgs) {
                                IMChatMessageEntity messageEntity = new IMChatMessageEntity(aidEntity);
                                messageEntities.add(messageEntity);
                            }
                        }
                        /**排序*/
                        Collections.sort(messageEntities, new MessageSorter());
                        return messageEntities;
                    }
                });
            }
        }, historyMsgAction);
    }

    /**
     * Uploads the image, replaces the content's image part with the uploaded one while keeping the
     * local path, then sends through sendRequest.
     */
    private Observable<IMChatMessageEntity> uploadImageAndSend(final IChatMessage msg, final IMChatContent content, final int
            msgType, final int peer_id, final long seq_id, final IMChatContract.SendCallback netCallback, final int
                                                               needUpload) {
        final String localUrl = content.getImage_content().localUrl;
        return uploadImage(localUrl).flatMap(new Func1<IMChatContent, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IMChatContent imChatContent) {
                return afterUpload(imChatContent);
            }

            public Observable<IMChatMessageEntity> afterUpload(IMChatContent c) {
                // uploadImage leaves image_content null when the upload returned nothing, so in
                // that case the original image content is kept and sent.
                if (c != null && c.image_content != null) {
                    content.image_content = c.image_content;
                    content.image_content.localUrl = localUrl;
                }
                String json = SafeJsonUtils.toJson(content);
                // The peer JSON is checked again after the upload finishes; if it is empty,
                // nothing is sent.
                if (TextUtils.isEmpty(json) || TextUtils.isEmpty(contactJson)) {
                    return Observable.empty();
                }
                return sendRequest(msg, json, msgType, peer_id, seq_id, netCallback);
            }
        });
    }

    /**
     * Uploads one local image and builds a content holding its remote url, plus the width and
     * height read from the local file.
     */
    private Observable<IMChatContent> uploadImage(String localPath) {
        final UploadImageModel uploadImageModel = new UploadImageModel(localPath);
        return ChatUploader.getInstance().uploadChatImage(uploadImageModel).map(new Func1<UploadResponse, IMChatContent>() {
            @Override
            public IMChatContent call(UploadResponse uploadResponse) {
                return toContent(uploadResponse);
            }

            public IMChatContent toContent(UploadResponse uploadResponse) {
                IMChatContent contentEntity = new IMChatContent();
                IMChatMessageImageContent imageContent = new IMChatMessageImageContent();
                // Index 0 of ImageUtils.getWidthHeight is taken as the width and index 1 as the
                // height.
                int[] imageWidthHeight = ImageUtils.getWidthHeight(uploadImageModel.localPath);
                imageContent.width = imageWidthHeight[0];
                imageContent.height = imageWidthHeight[1];
                // With a null response, the image part is not attached to the returned content.
                if (uploadResponse == null) {
                    imageContent.url = "";
                } else {
                    imageContent.url = ChatUploader.getInstance().extractUrl(uploadResponse);
                    contentEntity.image_content = imageContent;
                }
                return contentEntity;
            }
        });
    }

    /**
     * 获取最新的消息
     */
    @Override
    public Observable<List<IChatMessage>> loadMessages(final int peer_id, rx.functions.Action1<List<IChatMessage>> messagesFirstAction) {
        // Loads the newest page. ChatManager receives a fetch for the peer's recent messages,
        // together with a flag that is true only when the contact type is 100.
        final int contact_type = getContactType(peer_id);
        return ChatManager.getInstance().loadFirstMessages(peer_id, new Func1<List<IChatMessage>, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(List<IChatMessage> list) {
                return fetchFromNet(list);
            }

            public Observable<List<IMChatMessageEntity>> fetchFromNet(List<IChatMessage> list) {
                //请求网络
                return IMChatNetManager.fetchMessagesBackward((long) peer_id, contact_type)
                        .map(new Func1<BeanResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                            @Override
                            public List<IMChatMessageEntity> call(BeanResponse<IMChatMessageResult> rsp) {
                                return toMessageEntities(rsp);
                            }

                            // Sorts with MessageSorter, then takes lastMsgId from the first entity
                            // and versionId from the last. For example, three messages sorted into
                            // ids 10, 11, 12 with versions 7, 8, 9 set lastMsgId to 10 and
                            // versionId to 9.
                            public List<IMChatMessageEntity> toMessageEntities(BeanResponse<IMChatMessageResult> rsp) {
                                List<IMChatMessageEntity> messageEntities = new ArrayList<>();
                                if (!rsp.isSuccess() || rsp.getData() == null) {
                                    return messageEntities;
                                }
                                if (rsp.getData().msgs != null && rsp.getData().msgs.size() > 0) {
                                    for (IMChatMessageAidEntity aidEntity : rsp.getData().msgs) {
                                        IMChatMessageEntity messageEntity = new IMChatMessageEntity(aidEntity);
                                        messageEntities.add(messageEntity);
                                    }
                                    Collections.sort(messageEntities, new MessageSorter());
                                    IMChatMessageEntity chatMessageEntity = messageEntities.get(0);
                                    lastMsgId = chatMessageEntity.getMsgid();
                                    // messageEntities holds one entity per element of msgs, so
                                    // msgs.size() - 1 is its last index.
                                    versionId = messageEntities.get(rsp.getData().msgs.size() - 1).getVersion_id();
                                }
                                // Reached only on a successful reply, since failures return
                                // earlier. A versionId that is still 0, as after an empty first
                                // page, becomes 1.
                                if (versionId == 0) {
                                    versionId = 1;
                                }
                                return messageEntities;
                            }
                        });
            }
        }, messagesFirstAction, contact_type == 100);
    }

    /**
     * Maps peer id 1 to contact type 100 and every other id to 0.
     */
    private int getContactType(int peer_id) {
        int contact_type = 0;
        if (peer_id == 1) {
            contact_type = 100;
        }
        return contact_type;
    }

    /**
     * 获取新的消息内容
     */
    @Override
    public Observable<List<IChatMessage>> loadHistory(final int peer_id, final long version_id, rx.functions.Action1<List<IChatMessage>> newMessagesAction, Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>> logcalFilter) {
        // Fetches forward from version_id for the peer; the param gives ChatManager the peer id
        // and peer JSON for its local query.
        final int contact_type = getContactType(peer_id);        //请求网络
        NewMessagesParam param = new NewMessagesParam();
        param.peerId = peer_id;
        param.contactUser = contactJson;

        return ChatManager.getInstance().loadNewMessages(param, new Func1<List<IChatMessage>, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(List<IChatMessage> list) {
                return fetchFromNet(list);
            }

            public Observable<List<IMChatMessageEntity>> fetchFromNet(List<IChatMessage> list) {
                return IMChatNetManager.fetchMessagesForward(peer_id, version_id, contact_type)
                        .map(new Func1<BeanResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                            @Override
                            public List<IMChatMessageEntity> call(BeanResponse<IMChatMessageResult> rsp) {
                                return toMessageEntities(rsp);
                            }

                            public List<IMChatMessageEntity> toMessageEntities(BeanResponse<IMChatMessageResult> rsp) {
                                List<IMChatMessageEntity> messageEntities = new ArrayList<>();
                                IMChatMessageResult resultEntity = rsp.getData();
                                if (!rsp.isSuccess() || resultEntity == null) {
                                    return messageEntities;
                                }

                                if (resultEntity.msgs != null && !resultEntity.msgs.isEmpty()) {
                                    for (IMChatMessageAidEntity aidEntity : rsp.getData().msgs) {
                                        IMChatMessageEntity messageEntity = new IMChatMessageEntity(aidEntity);
                                        messageEntities.add(messageEntity);
                                    }
                                    // After sorting, the last entity's version becomes versionId,
                                    // which getLastMessageTime returns.
                                    Collections.sort(messageEntities, new MessageSorter());
                                    /**保存*/
                                    versionId = messageEntities.get(resultEntity.msgs.size() - 1).getVersion_id();
                                }
                                // The caller's filter runs on every successful reply, including an
                                // empty one, and its result replaces the list; a failed reply
                                // returns before it.
                                messageEntities = logcalFilter.call(messageEntities);
                                return messageEntities;
                            }
                        });
            }
        }, newMessagesAction);
    }

    /**
     * Stores the peer. A null user clears contactUser only and leaves contactJson and userId as
     * they were. contactJson must be non-empty for sendContent, sendMessage and image sends to do
     * anything.
     */
    @Override
    public void setUser(UserModel user) {
        contactUser = user;
        if (contactUser != null) {
            contactJson = SafeJsonUtils.toJson(user);
            userId = contactUser.id;
        }
    }

    /**
     * Builds the local user from the logged-in uid and the given model's nick and portrait. A null
     * model leaves selfUser unchanged.
     */
    @Override
    public void setTargetUser(UserModel self) {
        if (self != null) {
            selfUser = new ChatUser(String.valueOf(UserManager.getInstance().getUid()), self.nick, self.getPortrait
                    (), true);
        }
    }

    /**
     * Returns null when there is no peer JSON. For a sent message it returns selfUser, which may
     * itself be null; otherwise it returns a new ChatUser built from the peer.
     */
    public ChatUser buildChatUser(@NonNull IChatMessage chatMessageEntity) {
        return contactJson != null ?
                chatMessageEntity.getIs_sender() ? selfUser //自己
                        //对方
                        : new ChatUser(String.valueOf(contactUser.id), contactUser.nick, contactUser
                        .getPortrait(), true) : null;
    }

    /**
     * Converts a stored message to a UI entity according to its type. A null message, a missing
     * chat user, or a type with no case below gives null.
     */
    @Override
    public UiMessageEntity toUiEntity(IChatMessage chatMessageEntity, long seqId) {
        if (chatMessageEntity == null) {
            return null;
        }
        // A null id is set to 0 on the message itself, so localId below becomes 0 rather than -1.
        if (chatMessageEntity.getId() == null) {
            chatMessageEntity.setId(0L);
        }
        ChatUser chatUser = buildChatUser(chatMessageEntity);
        if (chatUser == null) {
            return null;
        }
        int type = chatMessageEntity.getType();
        UiMessageEntity chatMessage = null;
        IMChatContent chatContent = IMChatMessageEntity.getContentBean(chatMessageEntity);
        long localId = chatMessageEntity.getId() != null ? chatMessageEntity.getId() : -1l;
        String uiContent;
        String uiTips;
        List<String> uiHighlight;
        switch (type) {
            case 1:
            case 8:
                // Text comes from the parsed content's text part, or from the raw content string
                // when parsing fails.
                uiContent = chatContent != null ? chatContent.getText_content().content : chatMessageEntity
                        .getContent();
                uiTips = chatContent != null ? chatContent.tips : "";
                uiHighlight = chatContent != null ? chatContent.highlight : Collections.<String>emptyList();
                // type 8 sent by oneself is shown without tips
                if (TextUtils.isEmpty(uiTips)
                        || (type == 8 && chatMessageEntity
                        .getIs_sender())) {
                    // With no tips, or for a type 8 message the user sent, the plain constructor
                    // is used; otherwise the tips and highlight list are attached.
                    chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()),
                            seqId,
                            chatUser, uiContent, toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                            .getStatus(), chatMessageEntity.getMsg_error());
                } else {
                    chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                            .getMsgid()), seqId, chatUser, uiContent, uiTips,
                            uiHighlight,
                            toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                            .getStatus(), chatMessageEntity.getMsg_error());
                }
                break;

            case 4:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                        .getMsgid()), seqId, chatUser, null,
                        toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                        .getStatus(), chatMessageEntity.getMsg_error());
                // Voice keeps the raw content string and the read flag that updateState sets to 1.
                chatMessage.setVoice(new UiMessageEntity.Voice(chatMessageEntity
                        .getContent(), chatMessageEntity.getHas_read()));
                break;

            case 2:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                        .getMsgid()), seqId, chatUser, null,
                        toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                        .getStatus(), chatMessageEntity.getMsg_error());
                if (chatContent != null) {
                    // The image part is re-serialized to JSON for the UI; if the content does not
                    // parse, the entity has no image.
                    chatMessage.setImage(new UiMessageEntity.Image(SafeJsonUtils.toJson(chatContent
                            .getImage_content())));
                }
                break;

            case 6:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                        .getMsgid()), seqId, chatUser, null,
                        toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                        .getStatus(), chatMessageEntity.getMsg_error());
                if (chatContent != null) {
                    // Gift, card, link and business card entities take the raw content string;
                    // gift and link are attached only when the content parses.
                    chatMessage.setGift(new UiMessageEntity.Gift(chatMessageEntity.getContent()));
                }
                break;
            case 7:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                        .getMsgid()), seqId, chatUser, null,
                        toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                        .getStatus(), chatMessageEntity.getMsg_error());
                chatMessage.setUiCard(new UiMessageEntity.Card(chatMessageEntity.getContent()));
                break;
            case 10:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                        .getMsgid()), seqId, chatUser, null,
                        toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                        .getStatus(), chatMessageEntity.getMsg_error());
                if (chatContent != null) {
                    chatMessage.setUiLink(new UiMessageEntity.UiWithLink(chatMessageEntity.getContent()));
                }
                break;
            case 3:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                        .getMsgid()), seqId, chatUser, null,
                        toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                        .getStatus(), chatMessageEntity.getMsg_error());
                // Business card tips fall back to an empty string when the content does not parse.
                String s = chatContent != null ? chatContent.tips : "";
                chatMessage.setUiBusinessCard(new UiMessageEntity.BusinessCard(chatMessageEntity.getContent(), s));
                break;

            case 99:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity
                        .getMsgid()), seqId, chatUser, null,
                        toDate(chatMessageEntity.getCreate_time()), chatMessageEntity
                        .getStatus(), chatMessageEntity.getMsg_error());
                if (chatContent != null) {
                    // Type 99 shows the text of the gift remind part, and only when the content
                    // parses.
                    chatMessage.setUiGiftRemind(new UiMessageEntity.GiftRemind(chatContent
                            .getGiftRemind_content().content));
                }
                break;

        }

        return chatMessage;
    }

    /**
     * Scales a timestamp shorter than 13 digits up to 13, then formats and parses it to drop the
     * milliseconds. For example, 1500000000 has 10 digits and is multiplied by 10^3 to give
     * 1500000000000, while 1500000000123 becomes the Date for whole second 1500000000000. Values
     * of 13 or more digits are not scaled, and a parse failure returns null.
     */
    private Date toDate(long timeSample) {
        String timeStr = String.valueOf(timeSample);
        // pad the timestamp to 13 digits (milliseconds)
        int offset = 13 - timeStr.length();
        if (offset > 0) {
            timeSample = (long) (timeSample * Math.pow(10, offset));
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formatTime = dateFormat.format(timeSample);
        Date date = null;
        try {
            date = dateFormat.parse(formatTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the peer id set by setUser.
     */
    @Override
    public int getMessageCount() {
        return userId;
    }

    /**
     * Returns versionId as last set by loadMessages or loadHistory.
     */
    @Override
    public long getLastMessageTime() {
        return versionId;
    }

    /**
     * Forwards to the network call that clears the peer's unread count for the given contact type.
     */
    @Override
    public Observable<BeanResponse<BaseModel>> requestSessionDetail(int peerid, int contact_type) {
        return IMChatNetManager.cleanContactUnread(peerid, contact_type);
    }

    /**
     * Writes msgId and the seq id onto a new ChatMessage for ChatManager.updateMessage. Then, when
     * needDelRemote is set, it asks the server to delete the message with both user ids 0;
     * otherwise it completes with no response. A non-numeric msgId fails the stream with
     * NumberFormatException in the first step.
     */
    @Override
    public Observable<BeanResponse<BaseModel>> requestFollow(final long sqId, final String msgId, final boolean
            needDelRemote) {
        return Observable.just(msgId).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                return toMessage(s);
            }

            public Object toMessage(String s) {
                ChatMessage message = new ChatMessage();
                message.setMsgid(Long.parseLong(msgId));
                message.setSeq_id(sqId);
                ChatManager.getInstance().updateMessage(message);
                return message;
            }
        }).concatMap(new Func1<Object, Observable<BeanResponse<BaseModel>>>() {
            @Override
            public Observable<BeanResponse<BaseModel>> call(Object o) {
                return deleteRemote(o);
            }

            // Because the chain uses concatMap, the remote delete starts only after the local
            // update has emitted.
            public Observable<BeanResponse<BaseModel>> deleteRemote(Object o) {
                return needDelRemote ? IMChatNetManager.deleteMessage(Long.parseLong(msgId), 0L, 0L) : Observable.empty();
            }
        });
    }

    /**
     * Same as requestFollow, but passes the sender and receiver uids, parsed as longs, to the
     * remote delete; a non-numeric uid fails the stream.
     */
    @Override
    public Observable<BeanResponse<BaseModel>> requestFollowWithSource(final long sqId, final String msgId, final boolean
            needDelRemote, final String send_uid, final String receive_uid) {

        return Observable.just(msgId).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                return toMessage(s);
            }

            public Object toMessage(String s) {
                ChatMessage message = new ChatMessage();
                message.setMsgid(Long.parseLong(msgId));
                message.setSeq_id(sqId);
                ChatManager.getInstance().updateMessage(message);
                return message;
            }
        }).concatMap(new Func1<Object, Observable<BeanResponse<BaseModel>>>() {
            @Override
            public Observable<BeanResponse<BaseModel>> call(Object o) {
                return deleteRemote(o);
            }

            public Observable<BeanResponse<BaseModel>> deleteRemote(Object o) {
                return needDelRemote ? IMChatNetManager.deleteMessage(Long.parseLong(msgId),
                        Long.parseLong(send_uid), Long.parseLong(receive_uid)) :
                        Observable.empty();
            }
        });
    }


    /**
     * Marks one stored message as read: it is found by peer, message id and seq id, has has_read
     * set to 1, and is saved under userId. The chain is subscribed here, so errors reach only
     * DefaultSubscriber. An empty id returns at once, while a non-numeric one throws
     * NumberFormatException before any lookup.
     */
    @Override
    public void updateState(final int peerId, final String msgUiId, final long msgUiSeqId) {
        if (TextUtils.isEmpty(msgUiId)) {
            return;
        }

        /**查询*/
        ChatManager.getInstance().findMessage(peerId, Long.parseLong(msgUiId), msgUiSeqId).flatMap(new Func1<ChatMessage, Observable>() {
            @Override
            public Observable call(ChatMessage chatMessage) {
                return markRead(chatMessage);
            }

            public Observable markRead(ChatMessage chatMessage) {
                chatMessage.setHas_read(1);
                List<ChatMessage> messages = new ArrayList<ChatMessage>();
                messages.add(chatMessage);
                return ChatManager.getInstance().saveMessages(userId, messages);
            }
        }).subscribe(new DefaultSubscriber("voiceReading error"));
    }

    /**
     * Saves network messages under the current peer id and subscribes immediately; an empty list
     * is skipped.
     */
    @Override
    public void addMessages(List<IChatMessage> fromNet) {
        if (!CollectionUtils.isEmpty(fromNet)) {
            ChatManager.getInstance().saveMessages(userId, fromNet).subscribe(new DefaultSubscriber("updateMessage error"));
        }
    }
}
