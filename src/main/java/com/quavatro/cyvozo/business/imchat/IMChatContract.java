/*
 * Declares the contracts between the parts of the private chat screen. ChatListView and
 * ContactListView are the list views the screen pushes IChatMessage and IChatContact data into.
 * ChatDataProvider loads, stores and sends messages, and ChatRequestApi makes user-level requests,
 * both mostly returning RxJava Observables. ChatView handles menus, dialogs and subscriptions.
 * SendCallback reports the outcome of a send made through the provider.
 */
package com.quavatro.cyvozo.business.imchat;

import android.content.Context;
import android.view.View;

import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 私信界面相关接口
 */
public interface IMChatContract {

    /**
     * 聊天列表项接口
     */
    public interface ChatListView {
        /**
         * Takes the same ChatMessageUi type that ChatView.setCallback receives.
         */
        void setItemCallback(ChatMessageUi callback);

        void setGiftListModels(ArrayList<GiftModel> giftListmodels);

        void addMessage(IChatMessage message, boolean isRead, long server_time);

        /**
         * Differs from addMessage by also carrying the send's errorCode and errorMessage.
         */
        void addSentMessage(IChatMessage message, boolean isRead, int errorCode, String errorMessage, long server_time);

        void removeMessageById(long id);

        void setMessages(List<IChatMessage> messages);

        void updateMessage(IChatMessage message, boolean isRead, long server_time);

        /**
         * Returns UiMessageEntity items, while the setters here take IChatMessage; the toUiEntity
         * methods below map one to the other.
         */
        ArrayList<UiMessageEntity> getMessages();

        void appendMessages(List<IChatMessage> messages);

        void prependMessages(List<IChatMessage> messages);
    }

    /**
     * 通讯联系人接口
     */
    public interface ContactListView {
        void setData(List<IChatContact> datas);

        void addContact(IChatContact contact);

        void removeAt(int i);
    }

    /**
     * 私信数据提供接口
     */
    public interface ChatDataProvider {

        /**
         * Each load method takes an Action1 for the loaded list and also returns an Observable of
         * that list.
         */
        Observable<List<IChatMessage>> loadAllMessages(Action1<List<IChatMessage>> onNext);

        /**
         * dataFilter maps a list of IMChatMessageEntity to another such list.
         */
        Observable<List<IChatMessage>> loadHistory(int offset, long lastMsgId,
                                                   Action1<List<IChatMessage>> onNext,
                                                   Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>> dataFilter);

        Observable<List<IChatMessage>> loadMessages(int offset, Action1<List<IChatMessage>> onNext);

        long getLastMessageTime();

        void addMessages(List<IChatMessage> messages);

        Observable<BeanResponse<BaseModel>> requestFollow(long uid, String sourceFrom, boolean status);

        /**
         * Same as requestFollow plus the sId and sName arguments.
         */
        Observable<BeanResponse<BaseModel>> requestFollowWithSource(long uid, String sourceFrom, boolean status, String sId, String sName);

        /**
         * Takes an int uid, whereas the follow requests take a long uid.
         */
        Observable<BeanResponse<BaseModel>> requestSessionDetail(int uid, int type);

        void updateState(int errorCode, String errorMessage, long serverTS);

        /**
         * Returns a raw Observable and takes three callbacks: the ChatManager message and delete
         * callbacks and a SendCallback for the result. The parameter named text is a long.
         */
        Observable sendMessage(int msgType, long text, long clientTS, ChatManager.MessageCallback callback, SendCallback resultCallback, ChatManager.DeleteCallback deleteCallback);

        void setUser(UserModel self);

        void setTargetUser(UserModel targetUser);

        int getMessageCount();

        /**
         * Unlike sendMessage, it takes structured IMChatContent and an int target id, with no
         * delete callback.
         */
        Observable sendContent(IMChatContent content, int toId, int errorCode, long serverTS, ChatManager.MessageCallback callback, SendCallback resultCallback);

        /**
         * defaultUserId is passed alongside the message; ChatView declares the same conversion.
         */
        UiMessageEntity toUiEntity(IChatMessage message, long defaultUserId);
    }

    /**
     * 私信api接口
     */
    public interface ChatRequestApi {

        /**
         * Each request returns an Observable of BeanResponse<BaseModel> keyed by an int user id.
         */
        Observable<BeanResponse<BaseModel>> requestUserInfo(int userId);

        Observable<BeanResponse<BaseModel>> requestRelation(int userId, int actionType);

        Observable<BeanResponse<BaseModel>> requestDelete(int uid);
    }

    /**
     * 私信菜单、界面绑定、添加订阅接口
     */
    public interface ChatView {
        /**
         * Receives the selected entity together with the whole message list.
         */
        void showMenu(Context context, View view, UiMessageEntity chatMessageItemEntities, List<UiMessageEntity> msgs);

        void clearView();

        void showTip(String tip, long uid);

        void showMessageDialog(Context context, UiMessageEntity chatMessageItemEntity);

        void setListView(ChatListView chatListView);

        void setCallback(ChatMessageUi callback);

        void scrollToBottom();

        void dismissProgress();

        void showEmpty();

        void bindUsers(UserModel self, UserModel tar);

        /**
         * The Boolean result is delivered through the Action1 rather than returned.
         */
        void requestPermission(int feed_add_group, Action1<Boolean> callback);

        void addSubscription(rx.Subscription subscription);

        void onDestroyView();

        void sendContent(IMChatContent content, int from);

        UiMessageEntity toUiEntity(IChatMessage message, long defaultUserId);
    }

    public interface SendCallback {
        /**
         * Combines the message with an IMChatSendResult plus a numeric code and a text error
         * message.
         */
        void onResult(IChatMessage message, IMChatSendResult result, int errorCode, String errorMsg);
    }

}
