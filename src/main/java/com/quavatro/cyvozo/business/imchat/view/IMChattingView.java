/*
 * Builds and drives a one-to-one chat screen as a custom view. onLoad reads the ViewParam,
 * inflates either a full-page or a dialog layout, wires the input bar and the emoji and gift
 * panels, and creates the message adapter together with an image loader that sizes picture
 * bubbles. The presenter does the data work: this view registers itself through setListView and
 * then receives first-screen, appended, prepended and updated messages through the ChatListView
 * methods, converting each one with presenter.toUiEntity before it reaches the adapter. Text,
 * images, voice and gifts are all sent through presenter.sendContent with a content object and a
 * type code. While the view is attached to a window, EventBus events trigger reloads, blacklist
 * state changes and delivery of gallery or camera results; a peerType of 0 turns the page into a
 * read-only list.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageSorter;
import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.event.GiftWallRefreshEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.io.CloseUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.imchat.IMChatContract;
import com.quavatro.cyvozo.business.imchat.util.ChatUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageAudioContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageTextContent;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.event.ChatMessageEvent2;
import com.quavatro.cyvozo.business.imchat.event.UriToken;
import com.quavatro.cyvozo.business.imchat.follow.IMChatMessagePresenter;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.business.imchat.manager.ImChatManager;
import com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMChatMsgOperDialog;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMScanImageDialog;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessageHolders;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessageInputView;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListAdapter;
import com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListView;
import com.quavatro.cyvozo.business.imchat.ui.utils.ImageUtils;
import com.quavatro.cyvozo.business.imchat.ui.utils.IMFileUtils;
import com.quavatro.cyvozo.business.imchat.ui.view.EmojiconView;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.MessageVoiceButton;
import com.quavatro.cyvozo.business.imchat.ui.view.voice.VoiceListener;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.audio.TextHelper;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.emoji.model.Emojicon;
import com.quavatro.cyvozo.common.widget.gallery.GalleryActivity;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardHelper;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardShow;
import com.quavatro.cyvozo.common.widget.keyboard.widget.KPSwitchPanelLinearLayout;
import com.quavatro.cyvozo.common.widget.keyboard.widget.KPSwitchRootLinearLayout;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.CloseDialogEvent;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.image.ImageViewLoader;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessTool;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.stats.UmengStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class IMChattingView extends CyvoZoBaseView implements View.OnClickListener, GiftWallListener, IMChatContract.ChatListView, MessageInputView.InputListener {
    /**
     * Source tag read from the "follow_from" extra; hasData passes it to the follow tracking call.
     */
    private String followFrom = "";
    private int pvSkillServiceId;

    private GlobalTitleBar titleBar;
    private SwipeRefreshLayout refreshLayout;
    private View clickView;
    private com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListView messagesListView;
    private MessageInputView inputView;
    private KPSwitchPanelLinearLayout panelLayout;
    private EmojiconView emojiView;
    private IMGiftView giftView;
    /**
     * onResume skips presenter.showEmpty on the first resume and calls it on every later one.
     */
    private boolean isFirstResume = true;
    private View emptyView;
    private View followTips;
    private boolean showGiftOnEnter = false;
    /**
     * Set from the presenter's requestPermission result, where true means blacklisted, and from
     * StateEvent; a true value from requestPermission shows the defriend tip.
     */
    private boolean isBlacklisted;

    /**
     * Read from the "is_dialog" extra. It selects the dialog layout, hides the voice controls,
     * turns the right title button into a close button, and lets the photo button skip the camera
     * permission request.
     */
    private boolean isDialog;
    private String pvEnter = "";
    private String pvManner = "";

    public static com.quavatro.cyvozo.business.imchat.entity.MessageInfo sharedChatSettings;
    protected com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListAdapter<UiMessageEntity> messagesAdapter;
    /**
     * Comes from ViewParam. 0 selects the read-only mode: no input bar, no keyboard panel, no
     * relation lookup, the empty view is used, and avatar clicks are ignored.
     */
    private int peerType = 0;
    protected com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader imageLoader;
    private UserModel chatUser;
    /**
     * Stays "0" until onLoad reads the uid, so the adapter, which is created later in onLoad, gets
     * the real value. The read-mark click handler treats "0" as having no logged-in user.
     */
    protected String currentUserId = "0";
    /**
     * Maps message id to local file path. loadImage stores a path the first time it sees one, so a
     * later bind of the same message with an empty local path still finds the file.
     */
    private final Map<String, String> localUrlCache = new HashMap<>();
    protected IMChatContract.ChatView presenter = new IMChatMessagePresenter();

    private KPSwitchRootLinearLayout rootLayout;
    /**
     * Updated by the keyboard listener attached in setupKeyboardPanel; it stays false in read-only
     * mode because that listener is never attached.
     */
    private boolean isKeyboardShowing;
    /**
     * Snapshot of isKeyboardShowing taken when the gift panel opens, so the next emoji-button tap
     * can return to the keyboard when it was open before.
     */
    private boolean keyboardWasShowing;


    public IMChattingView(Context context) {
        super(context);
    }

    public IMChattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used only when the session has a uid but no loaded user. It binds the chat's peer and the
     * fetched session user as self.
     */
    private HttpCallback<BeanResponse<UserResultModel>> userResultCallback = new HttpCallback<BeanResponse<UserResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserResultModel> rsp) {
            if (rsp != null && rsp.getData() != null) {
                UserResultModel model = rsp.getData();
                presenter.bindUsers(chatUser, model.user);
                presenter.clearView();
            }
        }

        @Override
        public void onFail(int code, String msg) {
            IKLog.log("UserResultCallback:onFail");
        }

    };
    private UserService.UserRelationCallback relationListener = new UserService.UserRelationCallback() {
        @Override
        public void onRelationLoaded(UserRelationModel userRelationModel) {
            // Only a response with dm_error 0 is used. Its relation string is copied onto
            // chatUser, the literal "null" or "befollow" shows the follow strip, and any other
            // value hides it; errors leave the strip as it was.
            if (userRelationModel != null && userRelationModel.dm_error == 0) {
                chatUser.relation = userRelationModel.relation;
                if ("null".equals(userRelationModel.relation) || "befollow".equals(userRelationModel.relation)) {
                    followTips.setVisibility(View.VISIBLE);
                } else {
                    followTips.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(int code, String msg) {

        }
    };
    private VoiceListener voiceListener = new VoiceListener() {
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordFinish(final String filePath, final int duration) {
            // The send waits 500 ms. presenter and filePath are checked inside the delayed run, so
            // an empty recording path sends nothing.
            messagesListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null && !StringUtils.isNullOrEmpty(filePath)) {
                        IMChatContent contentEntity = new IMChatContent();
                        IMChatMessageAudioContent audioContent = new IMChatMessageAudioContent();
                        contentEntity.audio_content = audioContent;
                        audioContent.localurl = filePath;
                        audioContent.duration = duration;  //语音时长
                        // The audio content carries the local file path and the recorded duration;
                        // 4 is the type code this view always pairs with audio content.
                        presenter.sendContent(contentEntity, 4);
                    }
                }
            }, 500);
        }

        @Override
        public void onVoiceButtonClick(MessageVoiceButton btn) {
            // The tip is built on the main-thread worker because it measures views and opens a
            // popup.
            AndroidSchedulers.mainThread().createWorker().schedule(() -> showLongClickTip());
        }

        private void showLongClickTip() {
            // TipPopup.create needs an Activity, so with any other context no tip is shown.
            if (getContext() instanceof Activity) {
                Rect rect = new Rect();
                MessageVoiceButton anchorView = inputView.getVoiceButton();
                anchorView.getGlobalVisibleRect(rect);
                //计算提示的xy坐标
                int x = rect.centerX();
                int y = rect.top;
                // The tip is placed above the voice button: its top edge, minus the title bar
                // height and the status bar height, and later minus 85 dp more.
                y = (int) (y - anchorView.getContext().getResources().getDimension(R.dimen.title_high)
                        - StatusBarUtils.getStatusBarHeight(AppContexts.getAppContext()));

                String tips = AppContexts.getString4(R.string.long_click_send_voice_tip);
                Paint p = new Paint();
                p.setTextSize(anchorView.getContext().getResources().getDimension(R.dimen.dimens_sp_14));
                // Estimated tip width: the text measured at the 14sp dimension plus 20 dp of
                // padding.
                int textWidth = (int) p.measureText(tips) + DensityUtils.dip2px(anchorView.getContext(), 20);

                TipPopup tipPopUp = TipPopup.create((Activity) getContext(), 1200, R.layout.layout_follow_tip_down, false, 0);
                try {
                    // Subtracting half the width centres the tip on the button; for a button
                    // centred at x 540 and a width of 300, the tip's left edge is 390. A failed
                    // popup is only logged.
                    tipPopUp.showAtPosition(inputView, tips, x - textWidth / 2, y - DensityUtils.dip2px(anchorView.getContext(), 85));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull on the list does not load history here; it asks the presenter to scroll to
            // the bottom, and the spinner is stopped 500 ms later on the main thread.
            presenter.scrollToBottom();
            Subscription subscription = AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500, TimeUnit.MILLISECONDS);
            // The delayed stop is handed to the presenter through addSubscription, like the other
            // timed tasks in this view.
            presenter.addSubscription(subscription);
        }
    };
    private int emojiBtnResId;

    /**
     * Binds the peer and the logged-in user into the presenter, then calls clearView.
     */
    private void loadUserData() {
        // setListView must run first, so that presenter callbacks triggered by clearView reach
        // this view.
        presenter.setListView(this);
        // A loaded user is bound at once. With only a uid, the user is fetched and bound in
        // userResultCallback. With neither, nothing is bound.
        if (UserManager.getInstance().getUser() != null) {
            presenter.bindUsers(chatUser, UserManager.getInstance().getUser());
            presenter.clearView();
        } else if (UserManager.getInstance().getUid() != 0) {
            UserInfoCtrl.getUserInfo(userResultCallback, UserManager.getInstance().getUid()).subscribe();
        }
    }

    /**
     * ViewFactory builds the page through init(): the page is laid out here once.
     */
    @Override
    public void init() {
        super.init();
        // bindViews sets rootLayout during onLoad, so this guard makes a repeated init call do
        // nothing.
        if (rootLayout == null) {
            onLoad();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();

        IKLog.error("dev", "init: 初始化方法");

        // The loader must exist before initMessageList, because the adapter takes it in its
        // constructor.
        imageLoader = new com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader() {
            // Pixel bounds for image bubbles: the height limit, the width limit, and the smallest
            // size either side may be shrunk to.
            private final float maxHeight = DensityUtils.dip2px(AppContexts.getApplication(), 233);
            private final float maxWidth = DensityUtils.dip2px(AppContexts.getApplication(), 175);
            private final float minSize = DensityUtils.dip2px(AppContexts.getApplication(), 50);

            @Override
            public void loadImage(ImageView imageView, String msgId, long seqId, String localUrl, String url, int width, int height, int max) {
                // Only SimpleDraweeView is handled; any other ImageView is left unchanged.
                if (imageView instanceof SimpleDraweeView) {
                    SimpleDraweeView photo = (SimpleDraweeView) imageView;
                    resizeImage(photo, width, height);
                    // A non-empty local path is remembered under the message id; an empty one is
                    // replaced by the remembered path when there is one.
                    if (!TextUtils.isEmpty(localUrl)) {
                        localUrlCache.put(msgId, localUrl);
                    } else if (localUrlCache.containsKey(msgId)) {
                        localUrl = localUrlCache.get(msgId);
                    }
                    // The local file is used only when seqId is above 0, a local path is known and
                    // the file exists; otherwise the remote url is used. For example, a message
                    // with seqId 0 always loads its url even if a local copy exists.
                    String path = seqId > 0 && localUrl != null && IMFileUtils.isFileExists(localUrl) ? localUrl : url;
                    if (!TextUtils.isEmpty(path)) {
                        displayImage(photo, path);
                    }
                }
            }

            private void displayImage(final SimpleDraweeView imageView, final String url) {
                String url1;
                boolean isLocal = !url.startsWith("http") && new File(url).exists();
                if (isLocal) {
                    url1 = "file://" + url;
                } else {
                    File _file = IMScanImageDialog.getLocalImageFile(url);
                    if (_file != null) {
                        imageView.setImageURI(Uri.fromFile(_file));
                        return;
                    }
                    url1 = ImageUrlBuilder.buildDefaultScaleUrl(url);
                }

                ImageViewLoader.load(imageView, url1, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        imageView.setImageURI(Uri.parse(url));
                    }
                });
            }

            private void resizeImage(SimpleDraweeView imageView, int width, int height) {
                // A width or height of 0 means the size is unknown, and the current layout params
                // are kept.
                if (width == 0 || height == 0) return;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // Images within the limits keep their own size; larger ones are scaled by the
                // larger of the two ratios. With bounds of 175, 233 and 50 pixels, a 700x350 image
                // gives dx 4 and dy about 1.5, so it becomes 175 by 87. A 100x1000 image gives dy
                // about 4.29, so it becomes 233 tall and max(50, 23) = 50 wide.
                if (width <= maxWidth && height < maxHeight) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    imageView.setLayoutParams(layoutParams);
                } else {
                    float dx = width * 1f / maxWidth;
                    float dy = height * 1f / maxHeight;
                    if (dx > dy) {
                        layoutParams.width = (int) maxWidth;
                        layoutParams.height = (int) Math.max(minSize, height / dx);
                    } else {
                        layoutParams.height = (int) maxHeight;
                        layoutParams.width = (int) Math.max(minSize, width / dy);
                    }
                    imageView.setLayoutParams(layoutParams);
                    // The scroll check runs only for scaled images, because their bubble height
                    // changes after binding.
                    scrollToLastIfNeeded();
                }
            }

            // Runs 500 ms later on the main thread, after the resized bubble has been laid out.
            private void scrollToLastIfNeeded() {
                AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                    @Override
                    public void call() {
                        LinearLayoutManager lm = ((LinearLayoutManager) messagesListView.getLayoutManager());
                        if (lm == null) return;
                        int last = lm.findLastVisibleItemPosition();
                        View v = lm.findViewByPosition(last);
                        if (v == null) return;
                        // It acts only when the last visible row is the adapter's last item, the
                        // list is idle, and that row's bottom extends below the list's bottom
                        // minus its bottom padding; the overshoot is then used as the offset for
                        // scrollToPositionWithOffset.
                        if (last == messagesAdapter.getItemCount() - 1 && messagesListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && v.getBottom() > messagesListView.getBottom() - messagesListView.getPaddingBottom()) {
                            lm.scrollToPositionWithOffset(messagesAdapter.getItemCount() - 1, v.getBottom() - (messagesListView.getBottom() - messagesListView.getPaddingBottom()));
                        }
                    }
                }, 500, TimeUnit.MILLISECONDS);
            }
        };
        // The parameters must be read before setContentView, because isDialog picks the layout and
        // peerType drives what bindViews sets up.
        ViewParam model = getViewParam();
        if (model != null) {
            chatUser = (UserModel) model.data;
            this.peerType = model.peerType;
            if (model.extras != null) {
                // The "is_shield" flag only shows a toast here.
                boolean isShield = model.extras.getBoolean("is_shield");
                if (isShield) {
                    ToastUtil.show(AppContexts.getString4(R.string.chat_send_message_freeze));
                }
                this.isDialog = model.extras.getBoolean("is_dialog", false);
                followFrom = model.extras.getString("follow_from");
                showGiftOnEnter = model.extras.getBoolean("gift_show", false);
                pvEnter = model.extras.getString("pv_enter");
                pvManner = model.extras.getString("pv_manner");
                pvSkillServiceId = model.extras.getInt("pv_skill_service_id");
            }

            // The chat peer is also handed to ImChatManager.
            ImChatManager.getInstance().setChatUser(chatUser);

        }
        if (isDialog) {
            setContentView(R.layout.imchatting_view_dialog);
        } else {
            setContentView(R.layout.imchatting_view_layout);
        }
        // Read before initMessageList so the adapter gets the real uid.
        this.currentUserId = String.valueOf(UserManager.getInstance().getUid());

        // bindViews has to run before any code below that touches the view fields.
        bindViews();
        // The relation lookup needs a peer and runs only outside read-only mode, so
        // relationListener never sees a null chatUser.
        if (chatUser != null && this.peerType != 0) {
            UserInfoCtrl.getImpl().getUserRelation(relationListener, chatUser.id);
        }
        this.giftView.setGiftWallCallBack(this);

        // In read-only mode the input bar and panel are hidden and none of the input, voice,
        // keyboard or emoji listeners are attached.
        if (this.peerType == 0) {
            inputView.setVisibility(GONE);
            panelLayout.setVisibility(GONE);
        } else {
            if (isDialog) {
                inputView.getVoiceButton().setVisibility(GONE);
                inputView.getVoiceParting().setVisibility(GONE);
            }
            inputView.setInputListener(this);
            inputView.setMoreClickListener(this);
            inputView.setMessageVoiceListener(voiceListener);
            // setupKeyboardPanel casts the context to Activity, so this path needs an Activity
            // context.
            setupKeyboardPanel(inputView);
            bindEmojiListeners();
        }
        // initMessageList needs both imageLoader and currentUserId to be set. loadUserData then
        // starts the presenter, which fills the adapter created here.
        initMessageList();
        loadUserData();

        if (chatUser != null) {
            // A true result marks the peer as blacklisted and schedules the defriend tip.
            this.presenter.requestPermission(chatUser.id, new Action1<Boolean>() {
                @Override
                public void call(Boolean permission) {
                    isBlacklisted = permission;
                    if (isBlacklisted) showDefriendTips();
                }
            });
        }
    }

    /**
     * 绑定按钮列表
     */
    private void bindViews() {

        // Every view field is assigned here before other methods use it; rootLayout also serves as
        // init's marker that the page is already laid out.
        this.rootLayout = (KPSwitchRootLinearLayout) findViewById(R.id.chat_root);
        this.titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        this.messagesListView = (MessagesListView) findViewById(R.id.messagesList);
        this.clickView = findViewById(R.id.chat_click_view);
        this.inputView = (MessageInputView) findViewById(R.id.chat_input);
        this.panelLayout = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        this.emojiView = (EmojiconView) findViewById(R.id.emoji_view);
        this.giftView = (IMGiftView) findViewById(R.id.gift_view);
        this.followTips = findViewById(R.id.follow_tips);
        findViewById(R.id.tv_follow).setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(refreshListener);
        this.refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        titleBar.setStyle(1);
        // In dialog mode the right button only posts CloseDialogEvent. Otherwise it closes the
        // panel and keyboard first, then opens the peer's home page.
        this.titleBar.setOnRbtnClick(new GlobalTitleBar.RbtnClickListener() {
            @Override
            public void onRbtnClick() {
                if (isDialog) {
                    postGiftEvent();
                } else {
                    KeyboardShow.hidePanelAndKeyboard(panelLayout, inputView.getInputEditText());
                    if (chatUser != null) {
                        DMGT.openUserHome(getContext(), chatUser, true, "private_msg");
                    }
                }
            }
        });

        // The right button's image depends on the mode, and the title falls back to a default
        // string when there is no peer.
        if (this.peerType != 0) {
            if (isDialog) {
                this.titleBar.getRbtn().setBackgroundResource(R.drawable.pops_up_close);
            } else {
                this.titleBar.getRbtn().setBackgroundResource(R.drawable.title_chat_person);
            }
            String title = AppContexts.getString4(R.string.chat_title_default);
            if (this.chatUser != null) {
                title = UserViewHelper.getDisplayNickName(this.chatUser.nick, this.chatUser.id);
            }
            this.titleBar.setTitle(title);
            onTitleReady();
        } else {
            // emptyView is looked up only in read-only mode, so updateEmptyView does nothing on
            // normal chat pages.
            emptyView = findViewById(R.id.list_emptyview);
            this.titleBar.setTitle("系统消息");
            this.titleBar.hideRbtn();
        }


        // A touch on the overlay hides the keyboard 50 ms later. Returning false lets the touch
        // continue to the views underneath.
        clickView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardHelper.hideKeyboard(inputView.getInputEditText(), getContext());
                        }
                    }, 50);
                }
                return false;
            }
        });
    }

    private void onTitleReady() {
    }

    private void bindEmojiListeners() {
        // Both callbacks edit the input field directly through EmojiconView's static helpers.
        this.emojiView.setOnEmojiconBackspaceClickedListener(new EmojiconView.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onBackspaceClicked() {
                EmojiconView.deleteEmojicon(inputView.getInputEditText());
            }
        });

        this.emojiView.setOnEmojiconClickedListener(new EmojiconView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                EmojiconView.inputEmojicon(inputView.getInputEditText(), emojicon);
            }
        });
    }

    private void setupKeyboardPanel(final MessageInputView input) {
        // The panel ignores the recommended height, and KeyboardHelper links the root, the panel
        // and the keyboard for this Activity.
        this.panelLayout.setIgnoreRecommendHeight(true);
        KeyboardHelper.attach((Activity) this.getContext(), this.rootLayout, this.panelLayout, new KeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShowing(boolean isOpen) {
                // Each keyboard change refreshes the adapter. If the keyboard opens while the
                // emoji button shows the keyboard icon, the button switches back to the emoji
                // icon.
                isKeyboardShowing = isOpen;
                refreshAdapter();
                if (isOpen && emojiBtnResId == R.drawable.msg_keybored_sector) {
                    emojiBtnResId = R.drawable.emoji_btn_selector;
                    inputView.getEmojiBtn().setImageResource(emojiBtnResId);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes the list is refreshed through presenter.showEmpty.
        if (!isFirstResume) {
            presenter.showEmpty();
        }
        this.isFirstResume = false;
        // A blacklist set by a StateEvent while the page was away shows its tip once on return,
        // and the flag is then cleared.
        if (this.needsBlacklistTip) {
            showDefriendTips();
            needsBlacklistTip = false;
        }
    }

    private void showDefriendTips() {
        // The tip dialog is delayed 500 ms on the main thread, and the task is handed to the
        // presenter.
        Subscription subscription = AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                DialogUtils.showTipDialog(getContext(), getContext().getString(R.string.chat_defriend_tips),
                        getResources().getString(R.string.sendgift_btn), Color.parseColor("#19BBB7"), null);
            }
        }, 500, TimeUnit.MILLISECONDS);
        presenter.addSubscription(subscription);
    }

    private void refreshAdapter() {
        if (this.messagesAdapter != null) {
            this.messagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by a StateEvent with state 0 and cleared by state 3 or by onResume after showing the
     * tip.
     */
    private boolean needsBlacklistTip;

    /**
     * Decides among showing the gift panel, showing the emoji panel, showing the keyboard, or
     * closing everything. The emoji button closes the gift panel and returns to the keyboard if it
     * was open before, and otherwise shows emoji. It toggles from emoji to the keyboard, and shows
     * emoji from any other state. When no case applies, both panels close.
     */
    private void switchPanel(int id, boolean needsGift) {
        boolean shouldShowGift = false;
        boolean shouldShowEmoji = false;
        boolean hasKeyboardPermission = false;
        switch (id) {
            case R.id.emojiButton:
                // 礼物面板打开时，按礼物面板打开前的键盘状态恢复
                if (this.giftView.getVisibility() == View.VISIBLE && this.panelLayout.getVisibility() == View.VISIBLE) {
                    if (this.keyboardWasShowing) {
                        hasKeyboardPermission = true;
                    } else {
                        shouldShowEmoji = true;
                    }
                } else if (this.emojiView.getVisibility() == View.VISIBLE && this.panelLayout.getVisibility() == View.VISIBLE) {
                    hasKeyboardPermission = true;
                } else {
                    shouldShowEmoji = true;
                }
                break;
            case R.id.giftButton:
                // needsGift forces the gift panel open even when it already shows; without it, a
                // tap on an open gift panel closes it.
                if (needsGift || giftView.getVisibility() != View.VISIBLE || panelLayout.getVisibility() != View.VISIBLE) {
                    shouldShowGift = true;
                }
                break;
            default:
                break;
        }
        if (shouldShowGift) {
            // The keyboard state is saved before the keyboard is hidden, so a later emoji tap can
            // restore it.
            this.keyboardWasShowing = this.isKeyboardShowing;
            this.panelLayout.setVisibility(View.VISIBLE);
            this.emojiView.setVisibility(View.GONE);
            this.giftView.setVisibility(View.VISIBLE);
            this.giftView.refreshGiftWall();
            this.inputView.getGiftButton().setSelected(true);
            this.inputView.getInputPanel().setVisibility(View.GONE);
            KeyboardHelper.hideKeyboard(this.inputView.getInputEditText(), this.getContext());
            // While the gift panel is open, the emoji button shows the keyboard icon if the
            // keyboard was open before; that is the action the next emoji tap will take.
            final int current_key_res = !this.keyboardWasShowing ? R.drawable.emoji_btn_selector : R.drawable.msg_keybored_sector;
            this.emojiBtnResId = current_key_res;
            this.inputView.getEmojiBtn().setImageResource(this.emojiBtnResId);
        } else {
            // Every path other than showing gifts first hides the gift panel and the panel root
            // and restores the input row, then reopens the panel for emoji or shows the keyboard.
            this.giftView.setVisibility(View.GONE);
            this.panelLayout.setVisibility(View.GONE);

            this.inputView.getGiftButton().setSelected(false);
            this.inputView.getInputPanel().setVisibility(View.VISIBLE);
            if (shouldShowEmoji) {
                this.panelLayout.setVisibility(View.VISIBLE);
                this.emojiView.setVisibility(View.VISIBLE);
                this.giftView.setVisibility(View.GONE);
                KeyboardHelper.hideKeyboard(this.inputView.getInputEditText(), this.getContext());
                this.emojiBtnResId = R.drawable.msg_keybored_sector;
                inputView.getEmojiBtn().setImageResource(R.drawable.msg_keybored_sector);
            } else if (hasKeyboardPermission) {
                this.inputView.getInputEditText().requestFocus();
                KeyboardHelper.showKeyboard(this.inputView.getInputEditText(), this.getContext());
                this.emojiBtnResId = R.drawable.emoji_btn_selector;
                inputView.getEmojiBtn().setImageResource(R.drawable.emoji_btn_selector);
            }
        }
        // The list is refreshed after any panel change.
        refreshAdapter();
    }

    private void postGiftEvent() {
        EventBus.getDefault().post(new CloseDialogEvent());
    }

    @Override
    public boolean onSubmit(CharSequence text) {
        // The return value tells the input view whether the text was accepted; empty text is
        // rejected.
        boolean hasText = !TextUtils.isEmpty(text);
        if (hasText) {
            final CharSequence whatText = text;
            // Sending is posted so it runs after this callback has returned.
            post(() -> sendTextMessage(whatText));
        }
        return hasText;
    }

    public void sendSelectedImages(List<GalleryMediaItem> list) {
        // Each selected item with a picture path becomes its own image message. Width and height
        // come from ImageUtils.getWidthHeight, index 0 and index 1, and items with an empty path
        // are skipped.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            GalleryMediaItem item = list.get(i);
            if (!TextUtils.isEmpty(item.picUrl)) {
                IMChatContent contentEntity = new IMChatContent();
                int[] outs = ImageUtils.getWidthHeight(list.get(i).picUrl);
                IMChatMessageImageContent imageContent = new IMChatMessageImageContent();
                imageContent.width = outs[0];
                imageContent.height = outs[1];
                imageContent.localUrl = item.picUrl;
                contentEntity.image_content = imageContent;
                // 2 is the type code this view pairs with image content, here and in
                // sendImageFromUri.
                this.presenter.sendContent(contentEntity, 2);
            }
        }
    }

    public void sendImageFromUri(Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            // The file path is read from the "_data" column of the content URI. loadInBackground
            // is called directly, so the query runs on the calling thread.
            String[] proj = {"_data"};
            CursorLoader cursorLoader = new CursorLoader(
                    getContext(),   // 上下文对象
                    uri,        // 路径
                    proj,       // 查询哪些列
                    null,       // WHERE
                    null,       // WHERE__ARGS
                    null        // ORDER_BY
            );
            cursor = cursorLoader.loadInBackground();
            int count = cursor.getCount();
            // With no rows the method returns, and the finally block still closes the cursor.
            if (count > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndexOrThrow("_data");
                path = cursor.getString(index);
            } else return;
        } catch (Exception e) {
            // On any failure, including a null cursor, path stays null and the blank check below
            // ends the method.
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        if (TextHelper.isBlank(path)) return;
        File photo = new File(path);
        // Only an existing file is sent, with its measured size and local path.
        if (!photo.exists()) return;
        IMChatContent contentEntity = new IMChatContent();
        IMChatMessageImageContent imageContent = new IMChatMessageImageContent();
        contentEntity.image_content = imageContent;
        int[] outs = ImageUtils.getWidthHeight(path);
        imageContent.width = outs[0];
        imageContent.height = outs[1];
        imageContent.localUrl = path;
        this.presenter.sendContent(contentEntity, 2);

    }

    private void updateEmptyView() {
        // Only read-only mode has an empty view; it shows when the adapter holds no items.
        if (emptyView == null) return;
        if (this.messagesAdapter.getItemCount() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void initMessageList() {
        MessageHolders holdersConfig = new MessageHolders();
        // The adapter receives the current uid, which must already be set, and the shared image
        // loader.
        messagesAdapter = new com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListAdapter<UiMessageEntity>(currentUserId, holdersConfig, imageLoader);
        messagesAdapter.setOnMessageLongClickListener(new com.quavatro.cyvozo.business.imchat.ui.messages.MessagesListAdapter.OnMessageLongClickListener<UiMessageEntity>() {
            @Override
            public void onMessageLongClick(UiMessageEntity uiMessage) {
                // Before the dialog opens, sender and receiver uids are filled in by comparing the
                // message's user id with the current uid. Without a peer or user id, the dialog
                // opens with the fields unchanged.
                if (uiMessage != null && uiMessage.getMsgUiUser() != null && uiMessage.getMsgUiUser().getId() != null
                        && chatUser != null) {
                    if (uiMessage.getMsgUiUser().getId().equals(currentUserId)) {
                        uiMessage.setSenderUid(currentUserId);
                        uiMessage.setReceiverUid(String.valueOf(chatUser.id));
                    } else {
                        uiMessage.setSenderUid(String.valueOf(chatUser.id));
                        uiMessage.setReceiverUid(currentUserId);
                    }
                }
                showMessageOperDialog(uiMessage);
            }
        });

        messagesListView.setAdapter(messagesAdapter, false);
        // The empty view is kept in step with every full change, insert and removal.
        messagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
        messagesAdapter.setViewClickListener(R.id.messageUserAvatar, new MessagesListAdapter.OnMessageViewClickListener<UiMessageEntity>() {
            @Override
            public void onMessageViewClick(View view, UiMessageEntity message) {
                // Avatar clicks do nothing in read-only mode; an id that does not parse, or parses
                // to 0 or less, opens no page.
                if (peerType == 0) {
                    return;
                }
                int uid = 0;
                try {
                    uid = Integer.parseInt(message.getMsgUiUser().getId());
                } catch (Exception e) {
                }
                if (uid > 0) {
                    DMGT.openUserHomeById(getContext(), uid, "private_msg");
                }
            }
        });
        messagesAdapter.setViewClickListener(R.id.imchat_left_click, new MessagesListAdapter.OnMessageViewClickListener<UiMessageEntity>() {
            @Override
            public void onMessageViewClick(View view, final UiMessageEntity message) {
                // The message id must parse as a long. Clicks are ignored for a system peer or
                // when no user is logged in.
                long msg_id = Long.parseLong(message.getMsgUiId());
                boolean isSystem = ChatUtils.isSystemUser(chatUser) || currentUserId.equals("0");
                if (isSystem) {
                    return;
                }
                // The flag is set locally first; the server is then told that the message was
                // read, and presenter.showTip runs only when the response reports success.
                message.setVoiceUnRead(1);
                int senderId = chatUser.id;
                Subscription subscription = IMChatNetManager.markMessageRead(msg_id, senderId, Long.parseLong(currentUserId)).subscribe(new Action1<BeanResponse<BaseModel>>() {

                    @Override
                    public void call(BeanResponse<BaseModel> result) {
                        if (result.success) {
                            presenter.showTip(message.getMsgUiId(), message.getMsgUiSeqId());
                        }
                    }
                });
                presenter.addSubscription(subscription);
            }
        });
        messagesAdapter.setViewClickListener(R.id.msg_fail, new MessagesListAdapter.OnMessageViewClickListener<UiMessageEntity>() {
            @Override
            public void onMessageViewClick(View view, UiMessageEntity message) {
                // ClickFilter debounces taps on the failure icon, the gift reminder and images.
                if (ClickFilter.isNotFastClick(view)) {
                    presenter.showMessageDialog(getContext(), message);
                }
            }
        });
        messagesAdapter.setViewClickListener(R.id.chatGiftRemind, new MessagesListAdapter.OnMessageViewClickListener<UiMessageEntity>() {
            @Override
            public void onMessageViewClick(View view, UiMessageEntity message) {
                if (ClickFilter.isNotFastClick(view)) {
                    // needsGift is true, so the gift panel opens even if it already shows.
                    switchPanel(R.id.giftButton, true);
                }
            }
        });
        messagesAdapter.setViewClickListener(R.id.image, new MessagesListAdapter.OnMessageViewClickListener<UiMessageEntity>() {
            @Override
            public void onMessageViewClick(View view, UiMessageEntity message) {
                if (ClickFilter.isNotFastClick(view)) {
                    // The full message list goes with the tap, so the presenter can work with the
                    // other messages too.
                    presenter.showMenu(getContext(), view, message, messagesAdapter.getMessageList());
                }
            }
        });
    }

    public void setBackClickListener(View.OnClickListener listener) {
        findViewById(R.id.back).setOnClickListener(listener);
    }

    /**
     * Handles back in order: hide the keyboard, close the gift panel, close the emoji panel. It
     * returns true when one of these was done, and false when the caller should handle back
     * itself.
     */
    public boolean handleBackPressed() {
        if (this.isKeyboardShowing) {
            KeyboardHelper.hideKeyboard(this.inputView.getInputEditText(), this.getContext());
            return true;
        }
        if (this.panelLayout.getVisibility() == View.VISIBLE && this.giftView.getVisibility() == View.VISIBLE) {
            // Calling switchPanel with the gift button while the gift panel shows, and needsGift
            // false, closes it.
            switchPanel(this.inputView.getGiftButton().getId(), false);
            return true;
        }
        if (this.panelLayout.getVisibility() == View.VISIBLE && this.emojiView.getVisibility() == View.VISIBLE) {
            // The icon is reset here, but emojiBtnResId keeps its value.
            this.panelLayout.setVisibility(View.GONE);
            inputView.getEmojiBtn().setImageResource(R.drawable.emoji_btn_selector);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        TrackMessTool mTrack;
        switch (v.getId()) {
            case R.id.albumButton:
                // Album: records the tool track, then opens the gallery. The gallery reports back
                // through GalleryResultEvent instead of an activity result.
                if (ClickFilter.isFastClick(v)) return;
                {
                    mTrack = new TrackMessTool();
                    mTrack.tool = "1";
                    Trackers.sendTrackData(mTrack);
                    intent = new Intent(getContext(), GalleryActivity.class);
                    intent.putExtra("extra.show.video", false);
                    intent.putExtra("extra.use.event", true);
                    // This view's hashCode is the token that the GalleryResultEvent handler
                    // compares with, so only the view that opened the gallery sends the pictures.
                    intent.putExtra("extra.token", this.hashCode());
                    if (!(getContext() instanceof Activity)) {
                        // NEW_TASK is required to start an activity from a non-Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getContext().startActivity(intent);
                }
                break;
            case R.id.emojiButton:
                if (!ClickFilter.isFastClick(v)) {
                    mTrack = new TrackMessTool();
                    mTrack.tool = "4";
                    Trackers.sendTrackData(mTrack);
                    switchPanel(v.getId(), false);
                }
                break;
            case R.id.giftButton:
                if (!ClickFilter.isFastClick(v)) {
                    mTrack = new TrackMessTool();
                    mTrack.tool = "3";
                    Trackers.sendTrackData(mTrack);
                    switchPanel(v.getId(), false);
                }
                break;
            case R.id.photoButton:
                if (ClickFilter.isFastClick(v)) return;
                // The camera path needs an Activity context and throws otherwise.
                if (!(this.getContext() instanceof Activity))
                    throw new RuntimeException("need activity ");
                mTrack = new TrackMessTool();
                mTrack.tool = "2";
                Trackers.sendTrackData(mTrack);
                boolean isGranted = InkePermission.hasPermissions(NetworkState.CAMERA_PERMISSIONS);
                // Outside dialog mode, missing camera permissions are requested with code 100 and
                // the click stops; onPermissionsGranted replays the click for that code. Dialog
                // mode goes straight to the camera.
                if (!isGranted && !isDialog) {
                    final String[] permissions = NetworkState.getDeniedPermissions(this.getContext(), NetworkState.CAMERA_PERMISSIONS);
                    if (permissions != null && permissions.length > 0 && getContext() instanceof Activity) {
                        final Activity activity = (Activity) getContext();
                        InkePermission.requestPermissions(activity, AppContexts.getString4(R.string.apply_for_permission), 100, permissions);
                        break;
                    }
                }
                // The context must be an CyvoZoBaseActivity here; the cast throws otherwise.
                UserViewHelper.startCamera((CyvoZoBaseActivity) getContext(), 1002);
                break;
            case R.id.tv_follow:
                if (!ClickFilter.isFastClick(v)) {
                    this.hasData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Follows the peer: it needs a network connection, a peer, a successful login check and a
     * loaded self user, and any failed check returns early.
     */
    protected void hasData() {
        if (!Network.isConnected(getContext())) {
            ToastUtil.show(getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }

        if (chatUser == null) return;
        if (!UserManager.getInstance().checkLogin(getContext())) return;

        UserModel mSelfModel = UserManager.getInstance().getUser();
        if (mSelfModel == null) return;
        // The follow strip is hidden before the request, and the empty callbacks below never show
        // it again.
        followTips.setVisibility(View.GONE);
        //上报关注埋点
        if (isDialog) {
            String roomId = "";
            String liveType = "1";    //直播类型,1直播，2点播
            // In dialog mode the tracking call also records the room: the live type is "2" when
            // pvManner is "record" and "1" otherwise, the role is "liver" when the peer created
            // the current live, and the object type comes from the live when one exists.
            if ("record".equals(pvManner)) {
                liveType = "2";
            }
            String role = "user";    //直播身份,user观众，和liver主播
            LiveModel live = RoomManager.ins().currentLive;
            String obj_type = "live";
            if (live != null) {
                roomId = live.id;
                if (live.creator != null && live.creator.id == chatUser.id) {
                    role = "liver";
                }
                //视频类型
                obj_type = live.live_type;
            }
            LegacyTrackers.sendFollowAction(chatUser.id, followFrom, "1", roomId, liveType, role, "", obj_type);
        } else {
            LegacyTrackers.sendFollowAction(chatUser.id, followFrom, "1", "", "", "", "");
        }
        UserInfoCtrl.followUser(chatUser, new UserService.FollowStatusCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFollowStatus(boolean success) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private void sendTextMessage(CharSequence input) {
        IMChatContent contentEntity = new IMChatContent();
        IMChatMessageTextContent textContent = new IMChatMessageTextContent();
        textContent.content = input.toString();
        contentEntity.text_content = textContent;
        // 1 is the type code this view pairs with text content; a statistics event with the peer
        // id follows when there is a peer.
        this.presenter.sendContent(contentEntity, 1);
        if (this.chatUser != null) {
            UmengStats.onSendMessage("" + this.chatUser.id);
        }
    }

    @Keep
    public void onEventMainThread(final ChatMessageEvent2 event) {
        if (event != null) {
            IKLog.info("IMChattingView", "会话页 onEventMainThread: type=" + event.type);
            switch (event.type) {
                // Only type 5 is handled; it reloads the list through presenter.showEmpty, and
                // other types are ignored.
                case 5: {   //新消息
                    this.onNewMessage(event);
                }
                break;
                default:
                    break;
            }
        }
    }

    private void onNewMessage(final ChatMessageEvent2 event) {
        IKLog.info("IMChattingView", "onNewMessage: 收到新消息");
        this.presenter.showEmpty();
    }

    /**
     * A gift wall refresh also reloads the list through the presenter.
     */
    public void onEventMainThread(GiftWallRefreshEvent event) {
        this.presenter.showEmpty();
    }

    @Keep
    public void onEventMainThread(UriToken event) {
        if (event != null && !TextUtils.isEmpty(event.uri)) {
            // The token is checked against the context's hashCode; a token of 0 is accepted from
            // any sender.
            int token = getContext().hashCode();
            IKLog.info("IMChattingView", "onEventMainThread: 拍照发送 toke = " + event.token + ", hash = " + token);
            if (event.token == 0 || event.token == token) {
                sendImageFromUri(Uri.parse(event.uri));
            }
        }
    }

    @Keep
    public void onEventMainThread(GalleryActivity.GalleryResultEvent event) {
        if (event != null && event.items != null) {
            int hc = hashCode();
            IKLog.info("IMChattingView", "onEventMainThread: 选择图片发送 toke = " + event.token + ", hash = " + hc);
            // A token of 0 is accepted from any sender; otherwise it must equal the hashCode this
            // view put into the gallery intent.
            if (event.token == 0 || event.token == hc) {
                sendSelectedImages(event.items);
            }
        }
    }

    @Keep
    public void onEventMainThread(StateEvent event) {
        if (event != null) {
            IKLog.info("IMChattingView", "onEventMainThread: 拉黑状态刷新 " + event.state);
            // Only states 3 and 0 change anything; the tip for state 0 waits for the next
            // onResume.
            if (event.state == 3) {
                // 取消拉黑
                isBlacklisted = false;
                needsBlacklistTip = false;
            } else if (event.state == 0) {
                // 设为拉黑
                isBlacklisted = true;
                needsBlacklistTip = true;
            }
        }
    }

    private void showRechargeDialog() {
        // On confirm, the dialog closes, recharge opens with the "mess" source and the "no_money"
        // reason, and the first-recharge track is sent.
        DialogUtils.showTwoButton(getContext(), AppContexts.getString4(R.string.global_tip)
                , AppContexts.getString4(R.string.charge_not_enough_goldcoin), new InkeDialogTwoButton.OnButtonClickListener() {
                    @Override
                    public void onConfirm(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                        ServiceCenter.resolve(ChargeService.class).openRecharge(getContext(), "mess", "no_money");
                        TrackPayFirstRecharge track = new TrackPayFirstRecharge();
                        track.enter = "mess";
                        track.stage = "neg";
                        Trackers.getTracker().track(track);
                    }

                    @Override
                    public void onCancel(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IKLog.info("IMChattingView", "onAttachedToWindow: ");
        // The registration check keeps repeated attaches from registering twice; detaching
        // unregisters again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        IKLog.info("IMChattingView", "onDetachedFromWindow: ");
        // The presenter is told the view is gone before the events are unregistered.
        presenter.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setMessages(List<IChatMessage> firstScreenMessages) {
        IKLog.info("IMChattingView", "firstScreenMessages: 加载首屏幕消息结果 " + (firstScreenMessages != null ? firstScreenMessages.size() : "null"));
        if (!CollectionUtils.isEmpty(firstScreenMessages)) {
            List<UiMessageEntity> messages = this.messagesAdapter.getMessageList();
            for (int i = 0; i < firstScreenMessages.size(); i++) {
                IChatMessage chatMessageEntity = firstScreenMessages.get(i);
                if (chatMessageEntity.getDelete_flag() == 1) {
                    continue;
                }
                UiMessageEntity chatMessage = presenter.toUiEntity(chatMessageEntity, chatMessageEntity.getSeq_id());
                if (ChatUtils.isInvalidMessage(chatMessage)) {
                    continue;
                }
                if (chatMessageEntity.getDelete_flag() == 2) {
                    chatMessage.setMsgUiStatus(2);
                }
                // indexOf finds an existing entry using UiMessageEntity.equals.
                int index = messages.indexOf(chatMessage);
                if (index >= 0) {
                    messages.set(index, chatMessage);
                } else {
                    messages.add(chatMessage);
                }
            }
            // Messages are ordered by message id in numeric order (shorter id first, then as
            // strings), then by seq id. Null entries compare as equal.
            Collections.sort(messages, new Comparator<UiMessageEntity>() {
                @Override
                public int compare(UiMessageEntity lhs, UiMessageEntity rhs) {
                    int c = 0;
                    if (lhs != null && rhs != null) {
                        // Comparing lengths first gives numeric order for numeric ids: "99" comes
                        // before "100" because it is shorter, and for "120" and "105" the string
                        // compare puts "105" first.
                        c = lhs.getMsgUiId().length() - rhs.getMsgUiId().length();
                        if (c == 0) {
                            c = lhs.getMsgUiId().compareTo(rhs.getMsgUiId());
                        }
                        if (c == 0) {
                            // The seq id difference is cast to int and used as the result.
                            c = (int) (lhs.getMsgUiSeqId() - rhs.getMsgUiSeqId());
                        }
                    }
                    return c;
                }
            });
            this.messagesAdapter.setMessages(messages, false);
            // The jump to the last item waits 100 ms, so the new list has been laid out.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messagesListView != null && messagesAdapter.getItemCount() > 0) {
                        messagesListView.scrollToPosition(messagesAdapter.getItemCount() - 1);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void appendMessages(List<IChatMessage> newMessages) {
        IKLog.info("IMChattingView", "newMessages: 加载消息结果 " + (newMessages != null ? newMessages.size() : "null"));
        if (!CollectionUtils.isEmpty(newMessages)) {
            List<UiMessageEntity> messages = this.messagesAdapter.getMessageList();
            Set<String> set = new HashSet<>();
            for (UiMessageEntity ui : messages) {
                set.add(ui.getMsgUiId());
            }
            Collections.sort(newMessages, new MessageSorter());
            RecyclerView.LayoutManager manager = messagesListView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            // New messages scroll the list only when the user is near the end: with 20 items, last
            // visible position 14 is above 13 and scrolls, while 13 does not.
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            boolean scrollToEnd = false;
            if (lastVisibleItem > linearLayoutManager.getItemCount() - 7) {
                scrollToEnd = true;
            }
            for (int i = 0; i < newMessages.size(); i++) {
                IChatMessage chatMessageEntity = newMessages.get(i);
                // The id set is taken from the adapter before the loop starts.
                if (!set.contains(String.valueOf(chatMessageEntity.getMsgid())) && chatMessageEntity.getDelete_flag() != 1) {
                    UiMessageEntity chatMessage = presenter.toUiEntity(chatMessageEntity, chatMessageEntity.getSeq_id());
                    if (ChatUtils.isInvalidMessage(chatMessage))
                        continue;
                    if (chatMessageEntity.getDelete_flag() == 2)
                        chatMessage.setMsgUiStatus(2);
                    this.messagesAdapter.addMessage(chatMessage, scrollToEnd);
                }
            }
        }
    }

    @Override
    public void prependMessages(List<IChatMessage> histories) {
        IKLog.info("IMChattingView", "historyMessageGet: 加载消息结果 " + (histories != null ? histories.size() : "null"));
        refreshLayout.setRefreshing(false);
        if (histories == null || histories.size() <= 0) {
            return;
        }

        List<UiMessageEntity> uiList;
        uiList = new ArrayList<>();

        List<UiMessageEntity> messages = this.messagesAdapter.getMessageList();
        Set<String> set = new HashSet<>();
        for (UiMessageEntity chat : messages) {
            set.add(chat.getMsgUiId());
        }
        for (int i = 0; i < histories.size(); i++) {
            IChatMessage chatMessageEntity = histories.get(i);
            if (set.contains(String.valueOf(chatMessageEntity.getMsgid())) || chatMessageEntity.getDelete_flag() == 1)
                continue;
            UiMessageEntity chatMessage = presenter.toUiEntity(chatMessageEntity, chatMessageEntity.getSeq_id());
            if (ChatUtils.isInvalidMessage(chatMessage))
                continue;
            if (chatMessageEntity.getDelete_flag() == 2)
                chatMessage.setMsgUiStatus(2);
            uiList.add(chatMessage);
        }
        // The filtered history is passed to the adapter as one batch through addMessages.
        this.messagesAdapter.addMessages(uiList, false);
    }

    @Override
    public void addSentMessage(IChatMessage message, boolean showTip, int err_code, String err_msg, long req_id) {
        IKLog.info("IMChattingView", "onChatMsgNetCallback: errCode=" + err_code + " err_msg=" + err_msg
                + " thread=" + Thread.currentThread().getId());
        if (701 == err_code) {//余额不足
            showRechargeDialog();
        } else if (err_code == -1) {
            ToastUtil.show("网络连接失败，请检查网络");
        } else {
            if (err_code != 0) {
                ToastUtil.show(err_msg);
            }
            // clearView runs only in the last branch, and only when showTip is set.
            if (showTip && presenter != null) {
                presenter.clearView();
            }
        }
    }

    @Override
    public void updateMessage(IChatMessage message, boolean newMsg, long seq_id) {
        if (message != null) {
            UiMessageEntity uiMessage = presenter.toUiEntity(message, seq_id);
            int type = (newMsg || (messagesAdapter.getMessageBySeqId(seq_id) != null)) ? 2 : 0;
            inputView.setEditHint(AppContexts.getString4(R.string.hint_enter_a_message));
            switch (type) {
                case 2:
                case 1:
                    // Type 2 replaces the adapter entry and reloads through the presenter; type 0
                    // appends the message and scrolls to it.
                    messagesAdapter.updateMessage(seq_id, uiMessage);
                    presenter.showEmpty();
                    break;
                case 0:
                    messagesAdapter.addMessage(uiMessage, true);
                    break;
                case 4:
                    uiMessage.setMsgUiStatus(5);
                    messagesAdapter.updateMessage(seq_id, uiMessage);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void removeMessageById(long seq_id) {
        messagesAdapter.deleteMessageBySeqId(seq_id);
    }

    @Override
    public void addMessage(IChatMessage message, boolean newMsg, long seq_id) {
        if (message != null) {
            UiMessageEntity uiMessage = presenter.toUiEntity(message, seq_id);
            int type = (newMsg || (messagesAdapter.getMessageBySeqId(seq_id) != null)) ? 2 : 0;
            inputView.setEditHint(AppContexts.getString4(R.string.hint_enter_a_message));
            switch (type) {
                case 2:
                case 1:
                    messagesAdapter.updateMessage(seq_id, uiMessage);
                    presenter.showEmpty();
                    break;
                case 0:
                    messagesAdapter.addMessage(uiMessage, true);
                    break;
                case 4:
                    uiMessage.setUiSeqId(5L);
                    messagesAdapter.updateMessage(seq_id, uiMessage);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setGiftListModels(ArrayList<GiftModel> giftModels) {
        if (messagesAdapter != null) {
            // Gift models go to the adapter, which is null only before initMessageList.
            messagesAdapter.updateGifts(giftModels);
        }
    }

    @Override
    public ArrayList<UiMessageEntity> getMessages() {
        return messagesAdapter.getMessageList();
    }

    @Override
    public void setItemCallback(ChatMessageUi messageUi) {
        // The item passed in must be a UiMessageEntity; it is removed from the adapter.
        messagesAdapter.deleteMessage((UiMessageEntity) messageUi);
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 100 is the one the photo button requests, so the photo click is replayed once
        // permission is granted.
        if (requestCode == 100) {
            onClick(findViewById(R.id.photoButton));
        }
    }

    public void showError() {

    }

    public void setLoading(boolean pullToRefresh) {

    }

    /**
     * The gift wall sent a gift: it goes to the peer as a gift message.
     */
    @Override
    public void sendGift2(@Nullable GiftSendParam params) {
        if (params != null) {
            IMChatContent test = new IMChatContent();
            IMChatMessageGiftContent giftContent = new IMChatMessageGiftContent();
            giftContent.gift_id = params.giftId;
            giftContent.gift_name = params.giftName;
            // The repeat count fills both repeat and num.
            giftContent.repeat = params.repeatCount;
            giftContent.sub_res.bundle = params.bundleId;
            giftContent.num = params.repeatCount;
            test.gift_content = giftContent;
            // 6 is the type code this view pairs with gift content.
            this.presenter.sendContent(test, 6);

        }
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {

    }

    /**
     * Gift wall callback (its charge button). It opens recharge with the "mess" source.
     */
    @Override
    public void onDragStart() {
        ServiceCenter.resolve(ChargeService.class).openRecharge(getContext(), "mess", "click_charge");
    }

    /**
     * Gift wall callback (its exchange button). It opens the user's bag.
     */
    @Override
    public void onDragEnd() {
        DMGT.openUserBag(getContext());
    }

    @Override
    public void onGiftSelected(int count, GiftModel bagGiftModel) {

    }

    @Override
    public void onHide(boolean hasAnim) {

    }

    @Override
    public void onShow2() {

    }

    private void showMessageOperDialog(final UiMessageEntity msgInfo) {
        IMChatMsgOperDialog confirmDialog = new IMChatMsgOperDialog(getContext(), msgInfo);
        // Cancel and delete are always offered. Copy and the line item are added only for messages
        // with text whose status is not 2, the status set for delete flag 2.
        confirmDialog.showItems(IMChatMsgOperDialog.ClickItemType.CANCEL, IMChatMsgOperDialog.ClickItemType.DELETE);
        if (!TextUtils.isEmpty(msgInfo.getMsgUiText()) && msgInfo.getMsgUiStatus() != 2) {
            confirmDialog.showItems(IMChatMsgOperDialog.ClickItemType.COPY, IMChatMsgOperDialog.ClickItemType.LINE);
        }
        confirmDialog.setClickOperListener(new IMChatMsgOperDialog.OperListener() {
            @Override
            public void onOperClick(IMChatMsgOperDialog.ClickItemType what, Dialog dialog, UiMessageEntity model) {
                switch (what) {
                    case DELETE: {
                        // Deletion is handed to presenter.setCallback with the selected message.
                        presenter.setCallback(model);
                    }
                    break;
                    case COPY: {

                        if (model != null) {
                            String msg = model.getMsgUiText();
                            // Copy puts the message text on the clipboard.
                            UserViewHelper.copyTextToClipboard(getContext(), msg);
                        }

                        break;
                    }
                    default:
                        break;
                }

            }
        });
        // The dialog is shown through showDialogSafely.
        com.quavatro.cyvozo.business.audio.club.DialogUtils.showDialogSafely(confirmDialog);
    }

}
