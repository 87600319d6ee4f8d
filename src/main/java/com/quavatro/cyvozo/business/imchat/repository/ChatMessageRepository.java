/*
 * Acts as the chat screen's data source, joining the local store behind ChatFacade with the server
 * calls in IMChatNetManager for one contact. setCurrentUser and removeUser must run first: they
 * fill contactJson, userId and selfUser, and most methods return an empty Observable or a null
 * user until then. Outgoing content goes through ChatFacade, which stores it locally and then runs
 * a callback here that uploads any image or audio file and posts the message. The callback turns
 * the server reply into an IMChatMessageEntity carrying status and server ids. The read paths page
 * messages from the server through two shared cursors, nextMsgId for older pages and lastVersionId
 * for newer ones.
 */
package com.quavatro.cyvozo.business.imchat.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralmevia.chatdata.ChatFacade;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageSorter;
import com.ralmevia.chatdata.param.DeleteParam;
import com.ralmevia.chatdata.param.MessageQuery;
import com.ralmevia.chatdata.param.MessageSendParam;
import com.ralmevia.chatdata.param.NewMessageQuery;
import com.cyvozo.gift.giftwall.delegate.model.GiftDynamicInfo;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.event.GiftWallDismissEvent;
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.business.imchat.IMChatContracts;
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
import com.quavatro.cyvozo.business.imchat.manager.ChatAudioUploader;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.ui.utils.ImageSizeUtils;
import com.quavatro.cyvozo.business.imchat.util.upload.ChatUploadManager;
import com.quavatro.cyvozo.business.upload.image.model.UploadImageModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 聊天消息仓库数据
 */
public class ChatMessageRepository implements IMChatContracts.ChatDataSource {

    /**
     * Contact serialized by setCurrentUser; an empty value makes sendContent and loadHistory emit
     * nothing, and it is also sent as the token for loadMessages.
     */
    private String contactJson;
    /**
     * Contact id from setCurrentUser; local history is loaded and saved under this id.
     */
    private int userId;
    /**
     * Cursor for the next page of older messages, used when a query gives no minMsgId; set by
     * loadLatestMessages and subscribeMessages.
     */
    private long nextMsgId;
    /**
     * Version id of the last message in the newest sorted batch, read through lastMessageId.
     */
    private long lastVersionId = 0;
    private UserModel contactUser;
    /**
     * Sender shown for the user's own messages, built in removeUser; while null,
     * postMessageToServer sends a fixed nickname instead.
     */
    private ChatUser selfUser;

    /**
     * Type 6 goes straight to sendGift without ChatFacade; every other type is stored through
     * ChatFacade, whose callback then sends it according to its type.
     */
    @Override
    public Observable<IChatMessage> sendContent(final IMChatContent content, final int type, final int peer_id, long seq_id, ChatFacade.SendCallback callback, final IMChatContracts.SendResultCallback netCallback) {
        String contentJson = JsonUtils.toJson(content);
        // Content that serializes to an empty string, or no contact set yet, produces an
        // Observable that completes without emitting.
        if (TextUtils.isEmpty(contentJson) || TextUtils.isEmpty(this.contactJson)) {
            return Observable.empty();
        } else if (type == 6) {
            return this.sendGift(content, peer_id, seq_id, callback, netCallback);
        } else {
            MessageSendParam param = new MessageSendParam();
            param.peerId = peer_id;
            param.seqId = seq_id;
            param.type = type;
            param.contactJson = this.contactJson;
            param.content = contentJson;
            param.type = type;
            final String finalContentJson = contentJson;
            return ChatFacade.getInstance().sendMessage(param, new Func1<IChatMessage, Observable<IMChatMessageEntity>>() {
                @Override
                public Observable<IMChatMessageEntity> call(final IChatMessage o) {
                    // Java matches the cases no matter where default stands, so types 2, 4 and 99
                    // get their own paths and every other type is posted as the JSON taken above.
                    switch (type) {
                        default:
                            return ChatMessageRepository.this.postMessageToServer(o, finalContentJson, type, peer_id, seq_id, netCallback);
                        case 2:
                            return ChatMessageRepository.this.sendImageMessage(o, content, type, peer_id, seq_id, netCallback, 0);
                        case 99:
                            // Type 99 makes no network call; the message exists only locally.
                            return createLocalMessage(o, content);

                        case 4:
                            return ChatMessageRepository.this.sendAudioMessage(o, content, type, peer_id, seq_id, netCallback);
                    }
                }
            }, callback);

        }
    }

    /**
     * Builds the entity without a server round trip: it takes the serialized content and status 0,
     * the same status postMessageToServer gives a successful send.
     */
    @NonNull
    private Observable<IMChatMessageEntity> createLocalMessage(final IChatMessage o, final IMChatContent content) {
        return Observable.just(o).map(new Func1<IChatMessage, IMChatMessageEntity>() {
            @Override
            public IMChatMessageEntity call(IChatMessage o) {

                IMChatMessageEntity messageEntity = new IMChatMessageEntity((ChatMessage) o);
                messageEntity.setContent(JsonUtils.toJson(content));
                messageEntity.setStatus(0);
                return messageEntity;
            }
        });
    }

    /**
     * Sends a DeleteParam stamped with the current time to ChatFacade.deleteMessage; for each
     * message its callback returns, the message is sent again by type, image (2) and audio (4)
     * with a new upload and all others with their stored JSON.
     */
    @Override
    public Observable loadHistory(final int peer_id, long msgId, long seq_id, ChatFacade.SendCallback callback, final IMChatContracts.SendResultCallback netCallback, ChatFacade.DeleteCallback delCallback) {
        if (TextUtils.isEmpty(this.contactJson)) {
            return Observable.empty();
        } else {
            DeleteParam param = new DeleteParam();
            param.peerId = peer_id;
            param.msgId = msgId;
            param.seqId = seq_id;
            param.timestamp = System.currentTimeMillis();
            param.contactJson = this.contactJson;
            return ChatFacade.getInstance().deleteMessage(param, new Func1<IChatMessage, Observable<IMChatMessageEntity>>() {
                @Override
                public Observable<IMChatMessageEntity> call(IChatMessage o) {
                    IMChatContent content = IMChatMessageEntity.getContentBean(o);
                    // A message whose content cannot be read back as a bean is skipped by emitting
                    // nothing.
                    if (content == null) {
                        return Observable.empty();
                    } else {
                        int type = o.getType();
                        // Unlike sendContent, type 99 has no local-only branch here, so it is
                        // posted to the server like text.
                        return type == 2 ? ChatMessageRepository.this.sendImageMessage(o, content, type, peer_id, seq_id, netCallback, 0) : (type == 4 ? ChatMessageRepository.this.sendAudioMessage(o, content, type, peer_id, seq_id, netCallback) : ChatMessageRepository.this.postMessageToServer(o, o.getContent(), type, peer_id, seq_id, netCallback));
                    }
                }
            }, callback, delCallback);
        }
    }

    /**
     * Uploads the local recording first and then posts the content; the post goes ahead even when
     * the upload brings back no url, leaving the content's url unchanged.
     */
    private Observable<IMChatMessageEntity> sendAudioMessage(final IChatMessage o, final IMChatContent content, final int type, final int peer_id, final long seq_id, final IMChatContracts.SendResultCallback netCallback) {
        String localPath = content.getAudio_content().localurl;

        return ChatAudioUploader.uploadAudio(localPath).flatMap(new Func1<IMChatContent, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IMChatContent imChatContent) {
                if (imChatContent != null && imChatContent.getAudio_content().url != null) {
                    // The server url is written into the caller's content object, so the JSON
                    // posted next and the caller's object both hold it.
                    content.getAudio_content().url = imChatContent.getAudio_content().url;

                }

                String contentJson = JsonUtils.toJson(content);
                return postMessageToServer(o, contentJson, type, peer_id, seq_id, netCallback);
            }
        });

    }


    /**
     * Posts the serialized content and maps the reply to an entity that keeps the local message
     * fields plus status, error text and, when data is present, the server-assigned ids.
     */
    @NonNull
    private Observable<IMChatMessageEntity> postMessageToServer(final IChatMessage o, final String contentJson, final int msgType, final int peer_id, final long seq_id, final IMChatContracts.SendResultCallback netCallback) {
        // The nickname falls back to a fixed placeholder while removeUser has not set selfUser.
        return IMChatNetManager.sendMessage(contentJson, ChatMessageRepository.this.selfUser != null ? ChatMessageRepository.this.selfUser.getName() : "昵称", msgType, peer_id, seq_id).map(new Func1<ObjectResponse<IMChatSendResult>, IMChatMessageEntity>() {
            @Override
            public IMChatMessageEntity call(ObjectResponse<IMChatSendResult> res) {
                if (netCallback != null) {
                    // The callback sees the raw reply first, so the error-message rewrite below
                    // reaches only the returned entity, not this callback.
                    netCallback.onSendResult(o, res.getData(), res.getErrorCode(), res.getErrorMessage());
                }

                IMChatMessageEntity messageEntity = new IMChatMessageEntity((ChatMessage) o);
                messageEntity.setContent(contentJson);
                // Status 0 marks a successful send and 5 a failed one; toUiMessage passes this
                // status straight to the UI entity.
                messageEntity.setStatus(res.success ? 0 : 5);
                // Error code -1 on a failed reply has its message replaced by a localized string
                // before it is copied into msg_error.
                if (!res.success && res.getErrorCode() == -1) {
                    res.setErrorMessage(ResourceUtils.getString(R.string.network_no_avaliable_sixin));
                }

                messageEntity.setMsg_error(res.getErrorMessage());
                if (res.getData() != null) {
                    IMChatSendEntity sendEntity = res.getData().msg;
                    messageEntity.setMsgid(sendEntity.msgid);
                    messageEntity.setUpdate_time(sendEntity.update_time);
                    messageEntity.setSeq_id(sendEntity.seq_id);
                    messageEntity.setVersion_id(sendEntity.version_id);
                }


                return messageEntity;
            }
        });
    }

    /**
     * Sends the gift over the network only; nothing is stored through ChatFacade, and the mapped
     * item is null, so the outcome reaches the caller only through netCallback and the EventBus
     * events.
     */
    public Observable<IChatMessage> sendGift(IMChatContent content, int peer_id, long seq_id, final ChatFacade.SendCallback callback, final IMChatContracts.SendResultCallback netCallback) {
        // Switching to the main thread before map means the callback and the EventBus posts below
        // run on the main thread.
        return IMChatNetManager.sendGift(content, peer_id, null).observeOn(AndroidSchedulers.mainThread()).map(new Func1<ObjectResponse<GiftSendModel>, IChatMessage>() {
            @Override
            public IChatMessage call(ObjectResponse<GiftSendModel> res) {
                final ChatMessage chatMessage = new ChatMessage();
                IMChatMessageEntity msgEntity = new IMChatMessageEntity(chatMessage);
                IMChatSendResult sendResult = new IMChatSendResult();
                sendResult.msg = new IMChatSendEntity();
                if (netCallback != null) {
                    // The callback gets a new, empty message entity and an empty send result, so
                    // only the error code and message carry the outcome.
                    netCallback.onSendResult(msgEntity, sendResult, res.getErrorCode(), res.getErrorMessage());
                }

                GiftSendModel sendModel = res.getData();
                // A response with data and dm_error 0 first posts GiftWallDismissEvent; when an
                // upgraded gift is returned it also posts one RoomGiftWallUpdate holding a single
                // GiftModel with that gift's id, level and level experience.
                if (sendModel != null && sendModel.dm_error == 0) {
                    EventBus.a().d(new GiftWallDismissEvent());
                    GiftDynamicInfo dynamicInfo = sendModel.getUpgradeGift();
                    if (dynamicInfo != null) {
                        RoomGiftWallUpdate giftWallUpdate = new RoomGiftWallUpdate();
                        giftWallUpdate.tp = 62;
                        giftWallUpdate.gifts = new ArrayList<>();
                        GiftModel giftModel = new GiftModel();
                        giftModel.id = dynamicInfo.gift_id;
                        giftModel.level_info.level = dynamicInfo.gift_level;
                        giftModel.level_info.curLevelExp = dynamicInfo.cur_level_exp;
                        giftModel.level_info.fullLevelExp = dynamicInfo.full_level_exp;
                        giftWallUpdate.gifts.add(giftModel);
                        EventBus.a().d(giftWallUpdate);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Pages older history through ChatFacade; the server is asked only when the query asks for
     * reverse order, otherwise the callback emits nothing.
     */
    @Override
    public Observable<List<IChatMessage>> subscribeMessages(Action1<List<IChatMessage>> historyMsgAction) {
        final int contact_type = this.getContactType(this.userId);
        return ChatFacade.getInstance().loadHistoryMessages(this.userId, new Func1<MessageQuery, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(MessageQuery param) {
                // A minMsgId of 0 falls back to the nextMsgId cursor, so paging goes on from the
                // last page received.
                return param != null && param.reverse ? IMChatNetManager.fetchMessagesBefore(ChatMessageRepository.this.userId, param.minMsgId != 0L ? param.minMsgId : ChatMessageRepository.this.nextMsgId, param.limit, contact_type).map(new Func1<ObjectResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                    @Override
                    public List<IMChatMessageEntity> call(ObjectResponse<IMChatMessageResult> rsp) {
                        if (rsp.success && rsp.getData() != null) {
                            IMChatMessageResult entity = rsp.getData();
                            // Moves the cursor to the server's next_msgid before the list is
                            // built, so the next query with minMsgId 0 asks for the page after
                            // this one.
                            ChatMessageRepository.this.nextMsgId = entity.next_msgid;
                            List<IMChatMessageEntity> list = new ArrayList<>();
                            if (entity.msgs != null) {
                                for (IMChatMessageAidEntity aidEntity : entity.msgs) {
                                    IMChatMessageEntity messageEntity = new IMChatMessageEntity(aidEntity);
                                    list.add(messageEntity);
                                }
                            }

                            Collections.sort(list, new MessageSorter());
                            return list;
                        } else {
                            // An unsuccessful reply or one without data maps to null rather than
                            // an empty list.
                            return null;
                        }
                    }
                }) : Observable.empty();
            }
        }, historyMsgAction);
    }

    /**
     * Uploads the image at the content's local path and then posts the content; the force argument
     * plays no part in this.
     */
    private Observable<IMChatMessageEntity> sendImageMessage(final IChatMessage o, final IMChatContent content, final int type, final int peer_id, final long seq_id, final IMChatContracts.SendResultCallback netCallback, final int force) {

        final String localUrl = content.getImage_content().localUrl;
        return uploadImage(localUrl).flatMap(new Func1<IMChatContent, Observable<IMChatMessageEntity>>() {
            @Override
            public Observable<IMChatMessageEntity> call(IMChatContent imChatContent) {
                if (imChatContent != null && imChatContent.image_content != null) {
                    // The uploaded image data replaces the caller's image_content, and the local
                    // path is put back so the content keeps both the server url and the file on
                    // the device.
                    content.image_content = imChatContent.image_content;
                    content.image_content.localUrl = localUrl;
                }

                String json = JsonUtils.toJson(content);
                // The contact is checked again because the upload runs before this step; an empty
                // JSON or no contact completes without posting.
                return !TextUtils.isEmpty(json) && !TextUtils.isEmpty(ChatMessageRepository.this.contactJson) ? ChatMessageRepository.this.postMessageToServer(o, json, type, peer_id, seq_id, netCallback) : Observable.<IMChatMessageEntity>empty();
            }
        });

    }


    /**
     * Wraps the upload reply in new content, with width and height read from the local file at
     * indexes 0 and 1 of the array returned by ImageSizeUtils.getSize.
     */
    private Observable<IMChatContent> uploadImage(String localPath) {
        UploadImageModel uploadImageModel = new UploadImageModel(localPath);
        return ChatUploadManager.getInstance().uploadImage(uploadImageModel).map(rspUpLoad -> {
            IMChatContent contentEntity = new IMChatContent();
            IMChatMessageImageContent imageContent = new IMChatMessageImageContent();
            int[] imageWidthHeight = ImageSizeUtils.getSize(uploadImageModel.path);
            imageContent.width = imageWidthHeight[0];
            imageContent.height = imageWidthHeight[1];
            // When the reply is null, image_content stays unset on the returned content, so
            // sendImageMessage keeps the caller's original image data.
            if (rspUpLoad == null) {
                imageContent.url = "";
            } else {
                imageContent.url = ChatUploadManager.getInstance().extractUrl(rspUpLoad);
                contentEntity.image_content = imageContent;

            }

            return contentEntity;
        });
    }

    /**
     * Loads the first screen of messages from ChatFacade and the server, and sets both paging
     * cursors from the result.
     */
    @Override
    public Observable<List<IChatMessage>> loadLatestMessages(final int peer_id, Action1<List<IChatMessage>> messagesFirstAction) {
        final int contact_type = this.getContactType(peer_id);
        return ChatFacade.getInstance().loadFirstMessages(peer_id, new Func1<List<IChatMessage>, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(List<IChatMessage> arg) {
                return IMChatNetManager.fetchBackwardMessages((long) peer_id, contact_type).map(new Func1<ObjectResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                    @Override
                    public List<IMChatMessageEntity> call(ObjectResponse<IMChatMessageResult> rsp) {

                        if (rsp.success && rsp.getData() != null) {
                            List<IMChatMessageEntity> list = new ArrayList<>();
                            // Each server message becomes one entity, so msgs.size() - 1 below is
                            // also the last index of the sorted list.
                            if (rsp.getData().msgs != null && rsp.getData().msgs.size() > 0) {

                                for (IMChatMessageAidEntity aidEntity : rsp.getData().msgs) {
                                    IMChatMessageEntity messageEntity = new IMChatMessageEntity(aidEntity);
                                    list.add(messageEntity);
                                }

                                Collections.sort(list, new MessageSorter());
                                IMChatMessageEntity chatMessageEntity = list.get(0);
                                // The first entity after sorting with MessageSorter supplies the
                                // cursor for older pages, and the last one supplies lastVersionId.
                                ChatMessageRepository.this.nextMsgId = chatMessageEntity.getMsgid();
                                ChatMessageRepository.this.lastVersionId = list.get(rsp.getData().msgs.size() - 1).getVersion_id();
                            }

                            // After a successful reply lastVersionId is never left at 0; with no
                            // messages and no earlier value it becomes 1.
                            if (ChatMessageRepository.this.lastVersionId == 0L) {
                                ChatMessageRepository.this.lastVersionId = 1L;
                            }

                            return list;
                        } else {
                            return null;
                        }
                    }
                });
            }
        }, messagesFirstAction, contact_type == 100);
    }

    /**
     * Peer id 1 maps to contact type 100 and every other id to 0; the fetch calls in this class
     * send that type with their requests.
     */
    private int getContactType(int peer_id) {
        return peer_id == 1 ? 100 : 0;
    }

    /**
     * Fetches messages after version_id, sorts them, moves lastVersionId to the last one and hands
     * the list to the caller's logcalFilter before it is returned.
     */
    @Override
    public Observable<List<IChatMessage>> loadMessages(final int peer_id, final long version_id, Action1<List<IChatMessage>> newMessagesAction, final Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>> logcalFilter) {
        final int contact_type = ChatMessageRepository.this.getContactType(peer_id);
        NewMessageQuery param = new NewMessageQuery();
        param.peerId = peer_id;
        param.token = contactJson;

        return ChatFacade.getInstance().loadNewMessages(param, new Func1<List<IChatMessage>, Observable<List<IMChatMessageEntity>>>() {
            @Override
            public Observable<List<IMChatMessageEntity>> call(List<IChatMessage> arg) {
                return IMChatNetManager.fetchForwardMessages(peer_id, version_id, contact_type).map(new Func1<ObjectResponse<IMChatMessageResult>, List<IMChatMessageEntity>>() {
                    @Override
                    public List<IMChatMessageEntity> call(ObjectResponse<IMChatMessageResult> rsp) {
                        List<IMChatMessageEntity> messageEntities = new ArrayList<>();
                        IMChatMessageResult resultEntity = rsp.getData();
                        // A failed reply or one without data maps to null; a successful reply with
                        // no messages still passes an empty list through the filter.
                        if (rsp.success && resultEntity != null) {

                            if (resultEntity.msgs != null && !resultEntity.msgs.isEmpty()) {

                                for (IMChatMessageAidEntity aidEntity : rsp.getData().msgs) {
                                    IMChatMessageEntity messageEntity = new IMChatMessageEntity(aidEntity);
                                    messageEntities.add(messageEntity);
                                }

                                Collections.sort(messageEntities, new MessageSorter());

                                // Only a non-empty reply moves lastVersionId; an empty one keeps
                                // the earlier value.
                                ChatMessageRepository.this.lastVersionId = messageEntities.get(resultEntity.msgs.size() - 1).getVersion_id();
                            }

                            return logcalFilter.call(messageEntities);
                        } else {
                            return null;
                        }
                    }
                });
            }
        }, newMessagesAction);
    }

    @Override
    public void setCurrentUser(UserModel contactEntity) {
        this.contactUser = contactEntity;
        if (contactUser != null) {
            this.contactJson = JsonUtils.toJson(contactEntity);
            this.userId = contactUser.id;
        }
    }

    @Override
    public void removeUser(UserModel userModel) {
        if (userModel != null) {
            selfUser = new ChatUser(String.valueOf(UserManager.getInstance().getUid()), userModel.nick, userModel.getPortrait(), true);
        }
    }

    /**
     * Returns null until a contact is set; a received message gets the contact, while a sent one
     * gets selfUser, which stays null until removeUser has run.
     */
    public ChatUser getChatUser(@NonNull IChatMessage chatMessageEntity) {
        return this.contactJson != null ? !chatMessageEntity.getIs_sender() ? new ChatUser(String.valueOf(contactUser.id), contactUser.nick, this.contactUser.getPortrait(), true) : this.selfUser : null;
    }


    @Override
    public UiMessageEntity toUiMessage(IChatMessage chatMessageEntity, long seqId) {
        if (chatMessageEntity == null)
            return null;
        // A missing local id is set to 0 on the message itself, so the -1 fallback below applies
        // only if getId still returns null after setId.
        if (chatMessageEntity.getId() == null) {
            chatMessageEntity.setId(0l);
        }

        ChatUser chatUser = getChatUser(chatMessageEntity);//todo 是否需要过滤消息的发送状态
        if (chatUser == null)
            return null;

        int type = chatMessageEntity.getType();
        UiMessageEntity chatMessage;

        // The text taken here is used only by type 1; when the content cannot be read as a bean,
        // the raw stored content is shown.
        String uiContent = null;
        IMChatContent chatContent = IMChatMessageEntity.getContentBean(chatMessageEntity);
        if (chatContent != null) {
            uiContent = chatContent.getText_content().content;
        } else {
            uiContent = chatMessageEntity.getContent();
        }
        long localId = chatMessageEntity.getId() != null ? chatMessageEntity.getId() : -1;
        switch (type) {
            case 1:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()), seqId, chatUser, uiContent, parseTimestamp(chatMessageEntity.getCreate_time()), chatMessageEntity.getStatus(), chatMessageEntity.getMsg_error());
                break;
            case 2:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()), seqId, chatUser, null, parseTimestamp(chatMessageEntity.getCreate_time()), chatMessageEntity.getStatus(), chatMessageEntity.getMsg_error());
                // The image is passed to the UI as the JSON of image_content, and only when the
                // content was parsed.
                if (chatContent != null)
                    chatMessage.setImage(new UiMessageEntity.Image(JsonUtils.toJson(chatContent.getImage_content())));
                break;
            case 6:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()), seqId, chatUser, null, parseTimestamp(chatMessageEntity.getCreate_time()), chatMessageEntity.getStatus(), chatMessageEntity.getMsg_error());
                if (chatContent != null)
                    chatMessage.setGift(new UiMessageEntity.Gift(chatMessageEntity.getContent()));
                break;
            case 4:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()), seqId, chatUser, null, parseTimestamp(chatMessageEntity.getCreate_time()), chatMessageEntity.getStatus(), chatMessageEntity.getMsg_error());
                // Voice is built from the raw content and the read flag, which markRead sets to 1.
                chatMessage.setVoice(new UiMessageEntity.Voice(chatMessageEntity.getContent(), chatMessageEntity.getHas_read()));
                break;
            case 99:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()), seqId, chatUser, null, parseTimestamp(chatMessageEntity.getCreate_time()), chatMessageEntity.getStatus(), chatMessageEntity.getMsg_error());
                if (chatContent != null)
                    chatMessage.setUiGiftRemind(new UiMessageEntity.GiftRemind(chatContent.getGiftRemind_content().content));
                break;
            case 3:

                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()), seqId, chatUser, null, parseTimestamp(chatMessageEntity.getCreate_time()), chatMessageEntity.getStatus(), chatMessageEntity.getMsg_error());
                chatMessage.setUiBusinessCard(new UiMessageEntity.BusinessCard(chatMessageEntity.getContent()));
                // Type 3 always gets the business card from the raw content and gets a tip only
                // when the content was parsed.
                if (chatContent != null)
                    chatMessage.setUiTip(new UiMessageEntity.UiTip(chatContent.tips, chatMessageEntity.getSeq_id()));

                break;
            case 7:
                chatMessage = new UiMessageEntity(localId, String.valueOf(chatMessageEntity.getMsgid()), seqId, chatUser, null, parseTimestamp(chatMessageEntity.getCreate_time()), chatMessageEntity.getStatus(), chatMessageEntity.getMsg_error());
                chatMessage.setUiCard(new UiMessageEntity.Card(chatMessageEntity.getContent()));
                break;
            default:
                chatMessage = null;
                break;
        }

        return chatMessage;
    }


    /**
     * Turns a seconds or milliseconds timestamp into a Date truncated to whole seconds.
     */
    private Date parseTimestamp(long timeSample) {

        // pad to 13 digits so second-based timestamps become milliseconds
        long len = 13 - String.valueOf(timeSample).length();

        // Any value shorter than 13 digits is scaled up; for example 1500000000 has 10 digits, so
        // len is 3 and it becomes 1500000000000. Values of 13 digits or more are left as they are.
        if (0 < len) {
            timeSample = (long) (timeSample * Math.pow(10, len));

        }
        // Formatting and parsing back with a pattern that has no milliseconds drops the
        // millisecond part; both steps use the default time zone, so the instant is otherwise
        // kept.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            return formatter.parse(formatter.format(timeSample));
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Returns the userId field from setCurrentUser, 0 before any contact is set.
     */
    @Override
    public int unreadCount() {
        return userId;
    }

    /**
     * Returns the cursor kept by loadLatestMessages and loadMessages.
     */
    @Override
    public long lastMessageId() {
        return lastVersionId;
    }

    /**
     * Hands the peer id and type straight to IMChatNetManager.cleanUnread.
     */
    @Override
    public Observable<ObjectResponse<BaseModel>> fetchPage(int peerid, int type) {
        return IMChatNetManager.cleanUnread(peerid, type);
    }


    /**
     * Stores a message holding only the given msgid and seq id through ChatFacade.insertMessage,
     * then asks the server to delete that msgid when needDelRemote is true. A msgId that is not a
     * number makes Long.parseLong throw, which ends the Observable with an error.
     */
    @Override
    public Observable sendMessage(final long sqId, final String msgId, final boolean needDelRemote) {

        return Observable.just(msgId).map(new Func1<String, Object>() {

            @Override
            public Object call(String msgId) {
                ChatMessage message = new ChatMessage();
                message.setMsgid(Long.parseLong(msgId));
                message.setSeq_id(sqId);
                ChatFacade.getInstance().insertMessage(message);
                return null;
            }
        }).concatMap(new Func1<Object, Observable<ObjectResponse<BaseModel>>>() {
            @Override
            public Observable<ObjectResponse<BaseModel>> call(Object o) {
                // concatMap starts the server call only after the local insert, and with
                // needDelRemote false the Observable completes after the insert with no response.
                return needDelRemote ? IMChatNetManager.deleteMessage(Long.parseLong(msgId), 0l, 0l) : Observable.<ObjectResponse<BaseModel>>empty();
            }
        });


    }

    /**
     * Same as sendMessage, but the server delete request also carries the sender and receiver
     * uids, parsed with Long.parseLong, instead of zeros.
     */
    @Override
    public Observable sendMessageWithExtra(final long sqId, final String msgId, final boolean needDelRemote, final String send_uid, final String receive_uid) {
        return Observable.just(msgId).map(new Func1<String, Object>() {

            @Override
            public Object call(String msgId) {
                ChatMessage message = new ChatMessage();
                message.setMsgid(Long.parseLong(msgId));
                message.setSeq_id(sqId);
                ChatFacade.getInstance().insertMessage(message);
                return null;
            }
        }).concatMap(new Func1<Object, Observable<ObjectResponse<BaseModel>>>() {
            @Override
            public Observable<ObjectResponse<BaseModel>> call(Object o) {
                return needDelRemote ? IMChatNetManager.deleteMessage(Long.parseLong(msgId), Long.parseLong(send_uid), Long.parseLong(receive_uid)) : Observable.<ObjectResponse<BaseModel>>empty();
            }
        });
    }

    /**
     * Marks the stored message as read and saves it under the current contact's userId; an empty
     * id skips everything.
     */
    @Override
    public void markRead(int peerId, String msgUiId, long msgUiSeqId) {
        if (!TextUtils.isEmpty(msgUiId))
            ChatFacade.getInstance().getMessage(peerId, Long.parseLong(msgUiId),
                    msgUiSeqId)
                    .flatMap(new Func1<ChatMessage, Observable>() {

                        @Override
                        public Observable call(ChatMessage chatMessage) {

                            chatMessage.setHas_read(1);
                            List<ChatMessage> messages = new ArrayList<ChatMessage>();
                            messages.add(chatMessage);
                            return ChatFacade.getInstance().saveMessages(ChatMessageRepository.this.userId, messages);
                        }
                    }).subscribe(new DefaultSubscriber<Object>("voiceReading error"));
    }

}
