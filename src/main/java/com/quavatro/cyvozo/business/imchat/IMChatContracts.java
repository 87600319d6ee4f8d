/*
 * Groups the contracts of the IM chat screen: a data source that loads, sends and converts
 * messages as Rx observables, an HTTP API for paged, cancel and detail requests per peer, the view
 * that shows message lists, the presenter the screen drives, a send-result callback and a contact
 * list view. ChatPresenter.attachView takes the ChatView, and both the data source and the
 * presenter expose toUiMessage to turn an IChatMessage into a UiMessageEntity relative to the
 * given own user id.
 */
package com.quavatro.cyvozo.business.imchat;

import android.content.Context;
import android.view.View;

import com.ralmevia.chatdata.ChatFacade;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.ChatMessage2;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public interface IMChatContracts {

    interface ChatDataSource {
        /**
         * Takes a subscriber and also returns an Observable; filterFunc maps a list of
         * IMChatMessageEntity to another list of the same type, and localMessageId is the anchor
         * message for the load.
         */
        Observable<List<IChatMessage>> loadMessages(int peerId, long localMessageId, Action1<List<IChatMessage>> subscriber, Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>> filterFunc);

        Observable<List<IChatMessage>> loadLatestMessages(int peerId, Action1<List<IChatMessage>> subscriber);

        /**
         * Returns a raw Observable, so subscribers get untyped items and must cast whatever it
         * emits.
         */
        Observable sendMessage(long peerId, String content, boolean careForReturnVal);

        Observable sendMessageWithExtra(long peerId, String content, boolean careForReturnVal, String collectToSayHi, String mSayHiItemId);

        /**
         * Takes both a ChatFacade.SendCallback and this file's SendResultCallback, together with
         * the status values for the result callback and for deletion.
         */
        Observable sendContent(IMChatContent content, int resultCallbackStatus, int deleteStatus,
                        long targetId, ChatFacade.SendCallback sendCallback, SendResultCallback resultCallback);

        Observable loadHistory(int peerId, long timeStamp, long msgTypeId, ChatFacade.SendCallback sendCallback,
                               SendResultCallback resultCallback, ChatFacade.DeleteCallback deleteCallback);

        /**
         * Convert received message to UiMessage
         */
        UiMessageEntity toUiMessage(IChatMessage msg, long myId);

        /**
         * Has the same parameters and response type as ChatHttpApi.requestPage.
         */
        Observable<ObjectResponse<BaseModel>> fetchPage(int peerId, int page);

        Observable<List<IChatMessage>> subscribeMessages(Action1<List<IChatMessage>> subscriber);

        void updateRemind(int contactType, String content, long updateTimestamp);

        int unreadCount();

        void setCurrentUser(UserModel mUserModel);

        void removeUser(UserModel mUserModel);

        long lastMessageId();
    }

    interface ChatHttpApi {

        Observable<ObjectResponse<BaseModel>> requestPage(int peerId, int page);

        Observable<ObjectResponse<BaseModel>> requestCancel(int peerId);

        Observable<ObjectResponse<BaseModel>> requestDetail(int peerId);
    }

    interface ChatView {
        void appendMessages(List<IChatMessage> entities);

        void prependMessages(List<IChatMessage> loadedMessages);

        void replaceMessages(List<IChatMessage> mergeList);

        /**
         * Reports the outcome with a success flag and a timestamp rather than throwing.
         */
        void onMessageSent(IChatMessage entity, boolean success, long timestamp);

        void onMessageReceived(IChatMessage message, boolean isActive, long crossActiveUserId);

        /**
         * targetStatus and info here take the same form as in SendResultCallback.onSendResult.
         */
        void updateMessageStatus(IChatMessage entity, int targetStatus, String info, long targetId);

        ArrayList<UiMessageEntity> getMessages();

        void setGiftListModels(ArrayList<GiftModel> models);

        /**
         * Keyed by a local message id, the same kind of id that loadMessages uses as its anchor.
         */
        void removeMessage(long localMessageId);

        void setItemListener(ChatMessage2 listener);

    }

    interface ChatPresenter {
        void attachView(ChatView view);

        /**
         * Receives both the old and the new user so both can be handled in one call.
         */
        void onUserChanged(UserModel oldUser, UserModel newUser);

        void sendContent(IMChatContent content, int type);

        void sendText(String message, long targetId);

        void refresh();

        void showMessageMenu(Context context, View targetView, UiMessageEntity entity, List<UiMessageEntity> messages);

        void openMessage(Context context, UiMessageEntity entity);

        void clearHistory();

        void pause();

        void resume();

        /**
         * The block state arrives through the Action1 as a Boolean rather than as a return value.
         */
        void queryBlockState(int peerId, Action1<Boolean> subscriber);

        /**
         * Subscriptions handed in here are held by the presenter, alongside its pause, resume and
         * release methods.
         */
        void addSubscription(Subscription subscription);

        UiMessageEntity toUiMessage(IChatMessage message, long myId);

        void setItemListener(ChatMessage2 dataListener);

        void release();
    }

    interface SendResultCallback {
        /**
         * Carries the message, the IMChatSendResult detail and the status and info to apply to
         * that message.
         */
        void onSendResult(IChatMessage entity, IMChatSendResult detail, int targetStatus, String info);
    }

    interface ContactListView {
        void setData(List<IChatContact> list);

        void updateContact(IChatContact contact);

        /**
         * Removes a contact by its int id, whereas updateContact takes the whole IChatContact.
         */
        void removeContact(int contactId);
    }
}
