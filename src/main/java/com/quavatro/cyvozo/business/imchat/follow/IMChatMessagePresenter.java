/*
 * Drives a one-to-one chat screen. It takes calls from the screen and runs them through a
 * ChatDataProvider backed by ChatMessageManager as RxJava streams, then pushes the results into a
 * ChatListView that it holds only weakly. Loads replace, append or prepend messages through the
 * three Action1 classes, and fetched batches are written to the local store on a computation
 * thread. While a send is in flight, its sequence id is kept as pending, so MessageFilter drops
 * fetched copies of the user's own messages with that id. setListView should run before bindUsers,
 * and after dismissProgress the subscription set no longer accepts work.
 */
package com.quavatro.cyvozo.business.imchat.follow;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallNetParam;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallRepository;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.IMChatContract.ChatDataProvider;
import com.quavatro.cyvozo.business.imchat.IMChatContract.ChatListView;
import com.quavatro.cyvozo.business.imchat.IMChatContract.ChatView;
import com.quavatro.cyvozo.business.imchat.IMChatContract.SendCallback;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftRemindContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatSendResult;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.netapi.ChatMessageManager;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMScanImageDialog;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackUserState;
import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class IMChatMessagePresenter implements ChatView {


    /**
     * Weak, so the presenter does not keep the list view alive. It stays null until setListView
     * runs, which is why reads go through getMessageView.
     */
    private WeakReference<ChatListView> messageView;//消息列表
    /**
     * Created in the constructor. Every load, send, delete and state update goes through it.
     */
    private ChatDataProvider chatStore;

    /**
     * clearView clears this set before reloading. dismissProgress unsubscribes it, which also ends
     * anything added later.
     */
    private CompositeSubscription subscriptions;            //接收取消引用
    /**
     * Set to true once onDestroyView finds at least two messages from the current user. From then
     * on that method skips counting and never sends the gift reminder again.
     */
    private Boolean historyLoaded;
    /**
     * Sequence ids of the user's sends that are still in progress, kept in insertion order and
     * searched linearly. Duplicates are possible if the same id is reported pending twice.
     */
    private List<Long> pendingSeqIds;


    /**
     * Given to loadAllMessages in scrollToBottom. It prepends each batch of older messages above
     * the current list.
     */
    private class MessageHistoryAction implements Action1<List<IChatMessage>> {
        @Override
        public void call(List<IChatMessage> chatMessages) {
            onMessageHistory(chatMessages);
        }

        /**
         * 处理已有历史可以获取到的历史消息
         */
        public void onMessageHistory(List<IChatMessage> messages) {
            // Once the view has been collected or was never set, batches are dropped silently.
            if (getMessageView() == null) return;
            if (messages != null) {
                // Errors are logged and reported to Bugly, so a bad batch does not break the
                // stream that feeds this action.
                try {
                    getMessageView().prependMessages(messages);//将消息批量下拉
                } catch (Exception e) {
                    IKLog.error(Log.getStackTraceString(e));
                    CrashReport.postCatchedException(new RuntimeException("imchat:MessageHistory", e));
                }
            }
        }

    }

    /**
     * Given to loadMessages in clearView. It replaces the whole list through setMessages instead
     * of merging.
     */
    private class FirstMessagesAction implements Action1<List<IChatMessage>> {
        @Override
        public void call(List<IChatMessage> chatMessages) {
            onFirstMessages(chatMessages);
        }


        public void onFirstMessages(List<IChatMessage> messages) {
            // A null view or a null list leaves the screen as it is.
            if (getMessageView() == null) return;
            if (messages != null) {
                try {
                    getMessageView().setMessages(messages);
                } catch (Exception e) {
                    IKLog.error(Log.getStackTraceString(e));
                    CrashReport.postCatchedException(new RuntimeException("imchat:FirstMessages", e));
                }
            }
        }


    }

    //提示最新列表数据
    private class NewMessagesAction implements Action1<List<IChatMessage>> {

        /**
         * Given to loadHistory in showEmpty. It appends each batch below the current messages.
         */
        @Override
        public void call(List<IChatMessage> chatMessages) {
            onNewMessages(chatMessages);
        }

        /**
         * 收到最新消息的显示
         */
        public void onNewMessages(List<IChatMessage> messages) {
            // The list is forwarded unchanged, including a null list.
            if (getMessageView() == null) return;
            try {
                getMessageView().appendMessages(messages);
            } catch (Exception e) {
                IKLog.error(Log.getStackTraceString(e));
                CrashReport.postCatchedException(new RuntimeException("imchat:NewMessages", e));

            }
        }

    }
    //过滤消息
    private class MessageFilter implements Func1<List<IMChatMessageEntity>, List<IMChatMessageEntity>> {

        /**
         * Used by showEmpty as the filter for newer messages.
         */
        @Override
        public List<IMChatMessageEntity> call(List<IMChatMessageEntity> imChatMessageEntities) {
            return filterEntities(imChatMessageEntities);
        }

        /**
         * Drops only entities the user sent whose seq_id is still pending. For example, with
         * pending {5}, the input [A(sender, 5), B(receiver, 5), C(sender, 7)] yields [B, C]. The
         * input must be non-null, because the for-each loop would throw otherwise.
         */
        public List<IMChatMessageEntity> filterEntities(List<IMChatMessageEntity> imChatMessageEntities) {
            List<IMChatMessageEntity> filerEntities = new ArrayList<>();
            for (IMChatMessageEntity messageEntity : imChatMessageEntities) {
                //删除重复消息
                if (messageEntity.getIs_sender() && isPendingSeq(messageEntity.getSeq_id())) {
                    continue;
                }
                filerEntities.add(messageEntity);
            }
            // Returns null rather than an empty list, so every consumer of the filtered stream
            // must handle null.
            if (filerEntities.size() <= 0) {
                filerEntities = null;
            }
            return filerEntities;
        }
    }


    /**
     * No view is attached yet. historyLoaded starts false, so the first onDestroyView does the
     * message count.
     */
    public IMChatMessagePresenter() {
        chatStore = new ChatMessageManager();
        subscriptions = new CompositeSubscription();
        historyLoaded = false;
        pendingSeqIds = new ArrayList<>();
    }

    /**
     * Both users are set on the store before any load, because the later loads and sends read them
     * from there.
     */
    @Override
    public void bindUsers(UserModel user, UserModel targetUser) {            //开始绑定
        chatStore.setUser(user);
        chatStore.setTargetUser(targetUser);

        loadLocalMessages();

    }

    /**
     * Asks BlackManager for the relation with targetId. The answer reaches action1 only through
     * the mapped Boolean stream, and the subscription joins the set so clearView or
     * dismissProgress can cancel it.
     */
    @Override
    public void requestPermission(int targetId, Action1<Boolean> action1) {     //请求黑名单权限
        Subscription subscription = BlackManager.getInstance().queryBlackState(String.valueOf(targetId), new HttpCallback<BeanResponse<RootBlackStateModel>>() {
            public void onBlackState(BeanResponse<RootBlackStateModel> rsp) {

            }

            @Override
            public void onSuccess(BeanResponse<RootBlackStateModel> rsp) {
                onBlackState(rsp);

            }

            @Override
            public void onFail(int code, String msg) {

            }
        })
                .map(new Func1<BeanResponse<RootBlackStateModel>, Boolean>() {
                    @Override
                    public Boolean call(BeanResponse<RootBlackStateModel> blackStateModelBeanResponse) {
                        return checkBlackState(blackStateModelBeanResponse);
                    }

                    // Looks only at the first user entry. "blacklist" and "mutual" map to true;
                    // "defriend", "normal" and any other value map to false. A null response, null
                    // data or an empty user list also gives false.
                    public Boolean checkBlackState(BeanResponse<RootBlackStateModel> rsp) {
                        Boolean state = false;

                        if (rsp == null) {
                            return state;
                        }
                        RootBlackStateModel model = rsp.getData();

                        if (model != null && !CollectionUtils.isEmpty(model.getUser())) {
                            List<BlackUserState> entries = model.getUser();

                            if (entries.get(0).stat.equals("blacklist")) {
                                state = true;        //黑名单
                            } else if (entries.get(0).stat.equals("defriend")) {
                                state = false;
                            } else if (entries.get(0).stat.equals("normal")) {
                                state = false;
                            } else if (entries.get(0).stat.equals("mutual")) {
                                state = true;
                            }


                        }
                        return state;
                    }
                })
                .doOnNext(action1)
                .subscribe(new DefaultSubscriber("IMChatMessagePresenter getStateBlackList"));

        subscriptions.add(subscription);
    }

    /**
     * 加载自己的礼物信息
     */
    private void loadLocalMessages() {

        //获取礼物繁荣信息
        GiftWallRepository.getInstance()
                .fetchGiftList(new GiftWallNetParam("", UserManager.getInstance().getUid(), "gift_wall_chat"))
                .filter(new Func1<GiftListModel, Boolean>() {

                    // Keeps only responses that are non-null and have a non-empty gifts list, so
                    // the view never receives an empty gift list.
                    @Override
                    public Boolean call(GiftListModel obj) {

                        return this.hasGifts(obj);
                    }

                    /**
                     * 看返回的礼物实体中是否有礼物
                     */
                    public Boolean hasGifts(GiftListModel obj) {
                        return obj != null && obj.gifts != null && obj.gifts.size() > 0;
                    }
                }).doOnNext(new Action1<GiftListModel>() {
                    @Override
                    public void call(GiftListModel giftListModel) {
                        this.showGifts(giftListModel);
                    }

                    public void showGifts(GiftListModel giftListModel) {
                        // Reads the field directly, so setListView must have run before the gift
                        // list arrives.
                        ChatListView view = IMChatMessagePresenter.this.messageView.get();
                        if (view != null) {
                            view.setGiftListModels(giftListModel.gifts);
                        }
                    }
                }).subscribe(new DefaultSubscriber<GiftListModel>("ChatListView initGiftInfo()"));

    }

    @Override
    public void setListView(ChatListView listView) {
        // Replacing the listener drops the reference to the previous view.
        messageView = new WeakReference<>(listView);


    }

    @Override
    public void clearView() {                           //开始加载数据
        // Cancels and removes any loads already in flight. CompositeSubscription.clear leaves the
        // set usable for the new subscriptions below.
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        //远程请求
        Subscription subscription = chatStore.requestSessionDetail(chatStore.getMessageCount(), 1)
                .subscribe(new DefaultSubscriber("contactUnreadClean error"));

        subscriptions.add(subscription);
        //加载最近的消息列表
        subscription = chatStore.loadMessages(chatStore.getMessageCount(), new FirstMessagesAction())
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<IChatMessage>>() {
                    @Override
                    public void call(List<IChatMessage> messages) {
                        persistMessages(messages);
                    }

                    /**
                     * 将最新的消息列表同步到本地缓存
                     *
                     */
                    public void persistMessages(List<IChatMessage> messages) {
                        Log.e("IMChat", "getFirstMessages: update net message to db");
                        // A null or empty batch skips the database step.
                        if (!CollectionUtils.isEmpty(messages)) {
                            saveToDb(messages);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber<List<IChatMessage>>("getFirstMessages error"));

        subscriptions.add(subscription);
    }

    /**
     * Keeps only messages of type 1, 2 or 4 whose delete_flag is not 1 and whose id is null or ≤
     * 0. For example, type 2 with flag 0 and id null is kept with id 0. Type 3, or any message
     * with id 42, is skipped.
     */
    private void saveToDb(List<IChatMessage> messages) {
        List<IChatMessage> fromNet = new ArrayList<>();

        for (IChatMessage messageEntity : messages) {
            if ((messageEntity.getType() == 1 ||
                    messageEntity.getType() == 2 ||
                    messageEntity.getType() == 4) &&
                    messageEntity.getDelete_flag() != 1 &&
                    (messageEntity.getId() == null ||
                            messageEntity.getId() <= 0)) {
                // Normalises a null or negative id to 0 before addMessages receives it.
                messageEntity.setId(0L);
                fromNet.add(messageEntity);
            }
        }
        Log.e("IMChat", "flushToDB: size = " + fromNet.size());
        // addMessages is called only when at least one message passed the filter.
        if (!CollectionUtils.isEmpty(fromNet)) {
            chatStore.addMessages(fromNet);
        }
    }

    @Override
    public void showEmpty() {                             //加载聊天列表
        // Uses the last message time as the lower bound. A value of 0 or less means no messages
        // are known, so nothing is requested.
        long version = chatStore.getLastMessageTime();
        if (version > 0) {
            // New messages pass through MessageFilter first, so pending self-sent copies do not
            // appear twice, and then NewMessagesAction appends them.
            Subscription subscription = chatStore.loadHistory(chatStore.getMessageCount(), version, new NewMessagesAction(), new MessageFilter())
                    .subscribe(new DefaultSubscriber("getNewMessages"));
            subscriptions.add(subscription);
        }
    }

    @Override
    public void scrollToBottom() {
        // Loads the full history, prepends it through MessageHistoryAction and then persists it
        // off the caller's thread, in the same way as clearView.
        Subscription subscription = chatStore.loadAllMessages(new MessageHistoryAction())
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<IChatMessage>>() {
                    @Override
                    public void call(List<IChatMessage> messages) {
                        persistHistory(messages);
                    }

                    /**
                     * 将拉取来的历史消息更新到数据库表
                     */
                    public void persistHistory(List<IChatMessage> messages) {
                        Log.e("IMChat", "getMessageHistory: update net message to db");
                        if (!CollectionUtils.isEmpty(messages)) {
                            saveToDb(messages);
                        }
                    }

                })
                .subscribe(new DefaultSubscriber<List<IChatMessage>>("getMessageHistory"));

        subscriptions.add(subscription);
    }

    @Override
    public void sendContent(IMChatContent content, int type) {

        // The current time in milliseconds becomes the sequence id. It keys the new row in the
        // view and the pending set until the status callback reports type 1.
        long seqId = System.currentTimeMillis();
        //发送消息
        Subscription subscription = chatStore.sendContent(content, type, chatStore.getMessageCount(), seqId, new
                SendStatusCallback(seqId, seqId > 0),      //发送中回调的实现
                new SendResultCallback(seqId))
                .subscribe(new DefaultSubscriber<IChatMessage>("sendMessage"));

        subscriptions.add(subscription);
    }

    public void sendMessageAgain(UiMessageEntity messageEntity) {
        // Parses the stored id with Long.parseLong, so a non-numeric id throws
        // NumberFormatException.
        long msgUiId = Long.parseLong(messageEntity.getMsgUiId());      //消息id
        long msgUiSeqId = messageEntity.getMsgUiSeqId();                //消息序列
        // Reuses the row's own sequence id. The status callback is built with isAgain set to true,
        // so the existing row is updated instead of a new one being added. SendSuccessCallback
        // removes that row when ChatManager reports the message deleted.
        Subscription subscription = chatStore.sendMessage(chatStore.getMessageCount(), msgUiId, msgUiSeqId,
                new SendStatusCallback(msgUiSeqId,      //发送中回调的实现
                        msgUiSeqId > 0, true),
                new SendResultCallback(msgUiSeqId),     //发送结果回调的实现
                new SendSuccessCallback(msgUiSeqId))
                .subscribe(new DefaultSubscriber<IChatMessage>("sendMessageAgain"));

        subscriptions.add(subscription);
    }

    @Override
    public void showMessageDialog(Context context, final UiMessageEntity uiMessageEntity) {

        // Two-button dialog without a title. Confirm dismisses it and then resends; cancel only
        // dismisses it.
        InkeDialogTwoButton dialog = new InkeDialogTwoButton(context);

        dialog.hideTitle();

        String content = AppContexts.getString4(com.quavatro.cyvozo.R.string.chat_send_message_again);
        dialog.setContent(content);

        dialog.setOnBtnClickListener(new InkeDialogTwoButton.OnButtonClickListener() {
            @Override
            public void onCancel(InkeDialogTwoButton dialog) {
                dialog.dismiss();

            }

            @Override
            public void onConfirm(InkeDialogTwoButton dialog) {
                dialog.dismiss();
                sendMessageAgain(uiMessageEntity);      //再次发送消息
            }
        });
        dialog.show();
    }

    @Override
    public void showMenu(Context context, final View view, final UiMessageEntity messageEntity, List<UiMessageEntity>
            entities) {
        // A null or empty image list shows nothing.
        if (entities == null || entities.size() == 0) {
            return;
        }
        final IMScanImageDialog scanDialog = new IMScanImageDialog(context, entities, messageEntity);
        int width = view.getWidth();
        int height = view.getHeight();
        // getLocationInWindow fills this array with the view's x and y. These, plus its width and
        // height, place the viewer over the tapped image.
        int[] rect = new int[2];
        view.getLocationInWindow(rect);
        scanDialog.showFromLocation(width, height, rect);

        scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On close, reloads the image only when it is a SimpleDraweeView whose controller
                // is null. The image URL comes from the message's JSON, and the view is set only
                // if IMScanImageDialog returns a local file for it.
                if (view instanceof SimpleDraweeView && ((SimpleDraweeView) view).getController() == null) {
                    IMChatMessageImageContent imageContent = SafeJsonUtils.fromJson(messageEntity.getImageContent(),
                            IMChatMessageImageContent.class);
                    if (imageContent != null) {
                        File file = IMScanImageDialog.getLocalImageFile(imageContent.url);
                        if (file != null) {
                            ((SimpleDraweeView) view).setImageURI(Uri.fromFile(file));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Runs only while historyLoaded is false. It counts the listed messages whose user id
        // equals the current uid, which "" + uid turns into a string for the comparison.
        if (getMessageView() != null && !historyLoaded) {
            int count = 0;
            for (UiMessageEntity message : getMessageView().getMessages()) {
                if (message.getMsgUiUser().getId().equals("" + UserManager.getInstance().getUid())) {
                    count++;
                }
            }
            // Exactly two own messages sends a type 99 gift reminder with no result callback. For
            // example, a count of 2 sends it and sets the flag; a count of 3 only sets the flag; a
            // count of 1 changes nothing and is counted again next time.
            if (count == 2) {
                IMChatContent chatContent = new IMChatContent();        //内容
                chatContent.giftRemind_content = new IMChatMessageGiftRemindContent();
                chatContent.giftRemind_content.content = "送礼提醒";

                long seqId = System.currentTimeMillis();
                //发送消息
                Subscription subscription = chatStore.sendContent(chatContent, 99, chatStore.getMessageCount(),
                        seqId, new
                                SendStatusCallback(seqId, seqId > 0),      //发送中回调的实现
                        null)
                        .subscribe(new DefaultSubscriber<IChatMessage>("sendMessage"));

                subscriptions.add(subscription);
            }
            if (count >= 2) {
                historyLoaded = true;
            }
        }
    }

    @Override
    public void setCallback(final ChatMessageUi chatMessageUi) {
        // Messages without a UI id are ignored completely, including the view callback.
        if (chatMessageUi.getMsgUiId() != null) {
            boolean deleteRemote = false;
            // The remote copy is included in the deletion unless the message status is 5.
            if (chatMessageUi.getMsgUiStatus() != 5) {
                deleteRemote = true;
            }

            Subscription subscription;
            // requestFollowWithSource is used only when both sender and receiver uids are known;
            // otherwise requestFollow is used.
            if (chatMessageUi.getSenderUid() != null && chatMessageUi.getReceiverUid() != null) {
                subscription = chatStore.
                        requestFollowWithSource
                                (
                                        chatMessageUi.getMsgUiSeqId(),
                                        chatMessageUi.
                                                getMsgUiId()
                                        ,
                                        deleteRemote, chatMessageUi.
                                                getSenderUid(),
                                        chatMessageUi.getReceiverUid())
                        .subscribe
                                (new DefaultSubscriber("delete Message "));
            } else {
                subscription = chatStore.
                        requestFollow(
                        chatMessageUi.getMsgUiSeqId(),
                        chatMessageUi.
                                getMsgUiId()
                        ,
                        deleteRemote)
                        .subscribe(new DefaultSubscriber("delete Message "));
            }

            subscriptions.add(subscription);
            if (getMessageView() != null)
                getMessageView().setItemCallback(chatMessageUi);

        }
    }


    @Override
    public void showTip(String messageId, long seqId) {
        // Forwards to the store synchronously, so no subscription is kept.
        chatStore.updateState(chatStore.getMessageCount(), messageId, seqId);
    }

    @Override
    public void dismissProgress() {                 //关闭聊天
        // After unsubscribe, the RxJava 1 CompositeSubscription unsubscribes anything added later
        // at once. ChatManager's shared data is then cleared as well.
        subscriptions.unsubscribe();
        subscriptions.clear();
        ChatManager.getInstance().clearData();

    }

    @Override
    public UiMessageEntity toUiEntity(IChatMessage chatMessageEntity, long sendSeq) {
        return chatStore.toUiEntity(chatMessageEntity, sendSeq);
    }

    /**
     * Lets other components tie their subscriptions to this presenter's clear and unsubscribe.
     */
    @Override
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    private ChatListView getMessageView() {
        // Null when setListView has not run yet or when the view has been garbage-collected.
        return messageView != null ? messageView.get() : null;
    }

    private void addPendingSeq(long seq) {
        pendingSeqIds.add(seq);
    }

    private void removePendingSeq(long seq) {
        // The long argument is boxed to Long, so List.remove(Object) runs and deletes the first
        // matching id, not an index.
        pendingSeqIds.remove(seq);
    }

    private boolean isPendingSeq(long seq) {
        return pendingSeqIds.contains(seq);
    }


    /**
     * Holds the sequence id of a resent row. When ChatManager reports the message deleted, the row
     * with that id is removed from the list.
     */
    private class SendSuccessCallback implements ChatManager.DeleteCallback {

        private long seqId;

        SendSuccessCallback(long seqid) {
            this.seqId = seqid;
        }

        @Override
        public void onMessageDeleted(IChatMessage message) {
            // ui操作

            Observable.just(seqId)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onSeqReady(aLong);
                        }

                        public void onSeqReady(Long aLong) {
                            ChatListView view = getMessageView();
                            if (view != null) {
                                view.removeMessageById(aLong.longValue());
                            }
                        }
                    });
        }
    }

    private class SendResultCallback implements SendCallback {
        /**
         * Sequence id that addSentMessage uses to find the row the result belongs to.
         */
        long seqId;

        SendResultCallback(long seqId) {
            this.seqId = seqId;
        }

        /**
         * 发送消息结果的回调
         *
         * @param message    发送内容
         * @param sendResult 发送结果
         * @param err_code   错误信息码
         * @param err_msg    错误信息文本
         */
        @Override
        public void onResult(IChatMessage message, IMChatSendResult sendResult, int err_code, String err_msg) {
            if (getMessageView() != null) {
                // The refresh flag is true only when sendResult is non-null and its refresh field
                // equals 1.
                getMessageView().addSentMessage(message, sendResult != null && sendResult.refresh == 1, err_code,
                        err_msg, seqId);
            }
        }
    }

    /**
     * 正在发送
     */
    private class SendStatusCallback implements ChatManager.MessageCallback {

        /**
         * Sequence id of the row that the status updates refer to. The same id is recorded in or
         * removed from the pending set.
         */
        long seqId;
        private boolean reSend;
        /**
         * Only the three-argument constructor sets this. When true, status changes update an
         * existing row; otherwise they add a row.
         */
        private boolean again = false;

        SendStatusCallback(long seqId, boolean add) {
            this.seqId = seqId;
        }

        SendStatusCallback(long seqId, boolean b, boolean isAgain) {
            this.seqId = seqId;
            this.again = isAgain;
        }

        /**
         * 发送消息结果
         */
        @Override
        public void onMessageResult(IChatMessage message, int type) {
            if (getMessageView() != null) {
                if (again) {
                    getMessageView().updateMessage(message, reSend, seqId);
                } else {
                    getMessageView().addMessage(message, reSend, seqId);
                }
                //发表状态的转变
                if (type == 0) {
                    addPendingSeq(seqId);
                } else if (type == 1) {
                    removePendingSeq(seqId);
                }

            }
        }


    }

}
