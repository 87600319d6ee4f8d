/*
 * Runs the setup screen shown before a broadcast starts. It collects a room title, a location
 * switch, share-platform choices, a beauty popup and a single or multi mode, then hands a filled
 * LiveModel to the hosting CreateRoomActivity. The constructor wires every view, restores saved
 * share choices and asks CreateRoomPresenter for a title prediction. Pressing start logs the
 * choices and, in multi mode, first fetches a fresh model; it then queues the chosen platforms and
 * shares to them one at a time, with the MessageDispatcher result listeners calling shareNext for
 * the next one. startLive packs the model, share data and switches into a Bundle for
 * activity.addRoomFragment. Dismiss, cancel and window detach all run releaseResources, which
 * undoes the listener registrations and drops pending handler tasks.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.TextUtil;
import com.quavatro.cyvozo.business.room.entity.CreateRoomPredictionModel;
import com.quavatro.cyvozo.business.room.entity.ReqAudioTypeIntoduceTitleModel;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.popup.PreLiveBeautySettingPopup;
import com.quavatro.cyvozo.business.room.presenter.CreateRoomPresenter;
import com.quavatro.cyvozo.business.room.share.channels.ShareDispatcher;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.util.WindowAdjuster;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationChangeListener;
import com.quavatro.cyvozo.mechanism.location.LocationClientHelper;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.log.LiveLogger;
import com.quavatro.cyvozo.mechanism.log.ShareLogger;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.player.PlayerHelper;
import com.quavatro.cyvozo.mechanism.preference.AppPreferences;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaWeiboManager;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.prelive.PreLiveModel;
import com.quavatro.cyvozo.prelive.PreLiveModelImpl;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Handles its own click, touch and popup-dismiss callbacks, and implements RoomCreateCallback,
 * whose onPredictionSelected fills in the title.
 */
public class CreateRoomDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener, RoomCreateCallback {


    /**
     * Owning activity: supplies the SSO handler, the window token for hiding the keyboard, the
     * room fragment host, and is finished when the dialog is closed.
     */
    private CreateRoomActivity activity;
    private View rootView;
    private ImageView closeButton;
    private EditText roomNameEdit;
    private View topicPositionView;
    private TextView positionText;
    private ImageView positionIcon;
    private SimpleDraweeView sinaView;
    private SimpleDraweeView friendCircleView;
    private SimpleDraweeView wechatView;
    private SimpleDraweeView qqView;
    private SimpleDraweeView qqZoneView;
    private LinearLayout agreementNotice;
    private TextView agreementText;
    private LinearLayout cameraSwitch;
    private LinearLayout mengxinLayout;
    private ImageView mengxinIcon;
    private TextView mengxinText;

    private TextView beautyText;
    private TextView multiModeText;

    // 容器
    private View startLiveContainer;
    private View sharePlatContainer;
    private View titleBar;

    // 开始直播按钮
    private Button startLiveButton;

    /**
     * These two string resources are passed to ShareUtils.getTipsModel when the agreement text is
     * built.
     */
    private int contentStringRes = R.string.scontent;
    private int typeStringRes = R.string.stype;

    /**
     * Holds the first-live flag that decides whether the agreement notice shows; it is cleared
     * once start is pressed or the agreement is confirmed.
     */
    private PreLiveModel preliveHelper = new PreLiveModelImpl();
    private VideoManager videoManager;
    /**
     * FIFO queue of share event keys, filled by checkShareAndStart and drained one entry per
     * shareNext call.
     */
    private ArrayList<String> shareEvents = new ArrayList<String>();
    /**
     * Current share selections. The setters mirror each flag into AppPreferences, while shareNext
     * clears the field and icon without touching the stored value.
     */
    private boolean sinaSelected = false, friendCircleSelected = false, wechatSelected = false,
            qqSelected = false, qqZoneSelected = false;
    private boolean isPrivate = false; // 是否私密分享
    /**
     * Entry-source tag sent to LiveLogger with every create-room action.
     */
    private String from;
    /**
     * Toggled by the mengxin row; while true the share icons are hidden, and startLive keeps
     * liveModel.newbie only when it is true.
     */
    private boolean mengxinSelected = false;
    private TipPopup tipDialog = null;
    /**
     * The dialog's own model. copyLiveModel fills it in the constructor, multi mode may replace it
     * after the network fetch, and startLive completes it.
     */
    private LiveModel liveModel = new LiveModel();
    /**
     * Runs the ten-minute delayed location tasks; releaseResources drops everything still pending
     * on it.
     */
    private Handler handler = new Handler();

    private int screenWidth = 0;
    private String topicName = "";
    /**
     * locationPermitted reflects the system permission and locationEnabled the user's on/off
     * choice from the topic_position row. Both must be true for location to count as on in the
     * logs and in the POSITION_SWITCH extra.
     */
    private boolean locationPermitted = true;

    private boolean locationEnabled = true;

    /**
     * Last keyboard state seen by the layout watcher, so the layout is changed only on a
     * transition.
     */
    private boolean keyboardShown = false;

    /**
     * Built on the first beauty click and reused afterwards; its dismiss calls back into
     * onDismiss.
     */
    private PreLiveBeautySettingPopup beautyPopup = null;

    private CreateRoomPresenter predictionPresenter;


    /**
     * Serializable carrier for sharing data, put into the start Bundle under "share_params"; the
     * fixed serialVersionUID keeps stored instances compatible while the fields stay the same.
     */
    public static class ShareParams implements Serializable {
        private static final long serialVersionUID = 1L;
        public String hostName;
        public String liveName;
        public String captureImgPath;
        public String shareAddr;
    }

    /**
     * All instance field initializers, including multiMode, liveStarted, shareStarted and
     * locationClient declared further down, run before this body, so those fields already hold
     * their initial values here. The liveModel argument must be non-null, because isMultiLive and
     * copyLiveModel dereference it.
     */
    public CreateRoomDialog(CreateRoomActivity context, VideoManager videoManager, String title, LiveModel liveModel, String from) {
        super(context, R.style.input_dialog_createroom);
        this.activity = context;
        this.videoManager = videoManager;
        this.topicName = title;
        this.from = from;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full display width in pixels, read from the activity's default display.
        screenWidth = dm.widthPixels;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.create_room);

        rootView = findViewById(R.id.root);
        rootView.setOnTouchListener(this);
        // Attaches a global layout watcher that moves the agreement notice when the soft keyboard
        // opens or closes.
        listenKeyboard(rootView);

        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        roomNameEdit = (EditText) findViewById(R.id.edit_roomname);
        roomNameEdit.setOnClickListener(this);

        // An empty or null topic leaves the field blank with the cursor at 0. Any other topic is
        // wrapped in '#' marks with newlines turned into spaces, so "a\nb" becomes "#a b#", which
        // getTitleType later counts as a predicted title.
        if (TextUtils.isEmpty(topicName)) {
            roomNameEdit.setText(topicName);
            roomNameEdit.setSelection(0);
        } else {
            if (topicName.contains("\n")) {
                roomNameEdit.setText("#" + flattenNewlines(topicName) + "#");
            } else {
                roomNameEdit.setText("#" + topicName + "#");
            }
        }

        topicPositionView = findViewById(R.id.topic_position);
        topicPositionView.setOnClickListener(this);
        positionText = (TextView) findViewById(R.id.switch_position);

        positionIcon = (ImageView) findViewById(R.id.img_position); // 定位图标
        // Needs positionText and positionIcon assigned just above, because it sets both right
        // away.
        initLocation();

        sinaView = (SimpleDraweeView) findViewById(R.id.img_sinaweibo);
        ImageLoader.loadResource(sinaView, R.drawable.img_createroom_share_sina);
        sinaView.setOnClickListener(this);

        friendCircleView = (SimpleDraweeView) findViewById(R.id.img_friendcircle);
        ImageLoader.loadResource(friendCircleView, R.drawable.img_createroom_share_friendcircle);
        friendCircleView.setOnClickListener(this);

        wechatView = (SimpleDraweeView) findViewById(R.id.img_wechat);
        ImageLoader.loadResource(wechatView, R.drawable.img_createroom_share_wechat);
        wechatView.setOnClickListener(this);

        qqView = (SimpleDraweeView) findViewById(R.id.img_qq);
        ImageLoader.loadResource(qqView, R.drawable.img_createroom_share_qq);
        qqView.setOnClickListener(this);

        qqZoneView = (SimpleDraweeView) findViewById(R.id.img_qqzone);
        ImageLoader.loadResource(qqZoneView, R.drawable.img_createroom_share_qqzone);
        qqZoneView.setOnClickListener(this);

        agreementNotice = (LinearLayout) findViewById(R.id.agreement_notice);
        agreementText = (TextView) findViewById(R.id.text_agreement);

        cameraSwitch = (LinearLayout) findViewById(R.id.camera_switch);
        cameraSwitch.setOnClickListener(this);

        mengxinLayout = (LinearLayout) findViewById(R.id.mengxin_layout);
        mengxinIcon = (ImageView) findViewById(R.id.mengxin_iv);
        mengxinText = (TextView) findViewById(R.id.mengxin_tv);
        mengxinIcon.setSelected(false);
        mengxinText.setSelected(false);
        mengxinLayout.setOnClickListener(this);

        // With one camera or none there is nothing to switch to, so the switch row is removed from
        // the layout.
        int cameraNum = Camera.getNumberOfCameras();
        if (cameraNum <= 1) {
            cameraSwitch.setVisibility(View.GONE);
        }
        beautyText = (TextView) findViewById(R.id.text_beauty);

        multiModeText = (TextView) findViewById(R.id.btn_multi_mode);
        // Reads the constructor argument, not the field, because copyLiveModel fills the field
        // only at the end of this constructor.
        if (liveModel.isMultiLive()) {
            multiModeText.setVisibility(View.VISIBLE);
        } else {
            multiModeText.setVisibility(View.INVISIBLE);
        }
        multiModeText.setOnClickListener(this);

        // The beauty entry is wired only for selectedIndex 1, and the click handler checks the
        // same value again.
        if (RecordResourceManager.getInstance().selectedIndex == 1) {
            beautyText.setOnClickListener(this);
            beautyText.setVisibility(View.VISIBLE);
        }

        startLiveContainer = findViewById(R.id.start_live_btn_container);
        sharePlatContainer = findViewById(R.id.share_plat_container);
        titleBar = findViewById(R.id.titlebar);
        startLiveButton = (Button) findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);
        // The button stays in its preparing state only until copyLiveModel, a few steps later in
        // this constructor, enables it.
        disableStartButton();

        showNewbieTip(liveModel);

        // Defaults to the Weibo login type when there is no login info, so saved choices are
        // restored in that case too. Each of the three known login types restores saved choices on
        // a repeat visit and then marks the first visit done; any other login type does neither.
        String active_way = "login_type_sina";

        if (UserManager.getInstance().getLoginInfo() != null) {
            active_way = UserManager.getInstance().getLoginType().login_type;
        }
        if ("login_type_sina".equals(active_way)) {
            // 非首次创建时恢复上次的分享选择
            if (!isFirstCreateRoom()) {
                restoreShareSelections();
            }
            markFirstCreateRoomDone();
        } else if ("login_type_wx".equals(active_way)) {
            if (!isFirstCreateRoom()) {
                restoreShareSelections();
            }
            markFirstCreateRoomDone();
        } else if ("login_type_qq".equals(active_way)) {
            if (!isFirstCreateRoom()) {
                restoreShareSelections();
            }
            markFirstCreateRoomDone();
        }

        // On a first live the agreement notice is shown and its text is clickable. Otherwise the
        // notice keeps its space but stays hidden and inert.
        boolean firstLive = preliveHelper.isFirstLive();
        if (firstLive) {
            agreementNotice.setVisibility(View.VISIBLE);
            agreementText.setOnClickListener(this);
        } else {
            agreementNotice.setVisibility(View.INVISIBLE);
            agreementText.setClickable(false);
        }

        // Balanced by unregisterListeners, which releaseResources runs on dismiss, cancel and
        // detach.
        registerListeners();

        copyLiveModel(liveModel);

        // Prediction results come back through onPredictionSelected, which replaces the title only
        // when the preview title is not blank.
        predictionPresenter = new CreateRoomPresenter(this);
        predictionPresenter.requestPrediction();
    }


    /**
     * Visibility changes only when newbie data with non-empty content exists; without content the
     * row keeps its layout visibility.
     */
    private void showNewbieTip(LiveModel liveModel) {
        if (liveModel != null) {
            if (liveModel.newbie != null) {
                if (!TextUtils.isEmpty(liveModel.newbie.content)) {
                    if (liveModel.newbie.is_newbie) {
                        mengxinLayout.setVisibility(View.VISIBLE);
                        mengxinText.setText(liveModel.newbie.content);
                    } else {
                        mengxinLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Copies a fixed list of fields instead of keeping the caller's object, so later writes in
     * startLive land on the dialog's own model and fields outside the list are not carried over.
     * It ends by enabling the start button, the only place in this class that does so.
     */
    private void copyLiveModel(LiveModel liveModel) {
        this.liveModel.id = liveModel.id;
        this.liveModel.share_addr = liveModel.share_addr;
        this.liveModel.stream_addr = liveModel.stream_addr;
        this.liveModel.publish_addr = liveModel.publish_addr;
        this.liveModel.optimal = liveModel.optimal;
        this.liveModel.slot = liveModel.slot;
        this.liveModel.room_id = liveModel.room_id;
        this.liveModel.show_id = liveModel.show_id;
        this.liveModel.link = liveModel.link;
        this.liveModel.ptype = liveModel.ptype;
        this.liveModel.landscape = liveModel.landscape;
        this.liveModel.link_info = liveModel.link_info;
        this.liveModel.newbie = liveModel.newbie;
        this.liveModel.live_type = liveModel.live_type;
        enableStartButton();
    }

    /**
     * Goes through the setters with showTip false, so each saved flag also updates its icon
     * without a tip, and the setters write the same value back to preferences.
     */
    private void restoreShareSelections() {
        sinaSelected = AppPreferences.getInstance().getBoolean("sinaweibo_selected", false);
        setSinaSelected(sinaSelected, false);

        wechatSelected = AppPreferences.getInstance().getBoolean("wechat_selected", false);
        setWechatSelected(wechatSelected, false);

        friendCircleSelected = AppPreferences.getInstance().getBoolean("friendcircle_selected", false);
        setFriendCircleSelected(friendCircleSelected, false);

        qqSelected = AppPreferences.getInstance().getBoolean("qq_selected", false);
        setQqSelected(qqSelected, false);

        qqZoneSelected = AppPreferences.getInstance().getBoolean("qqzone_selected", false);
        setQqZoneSelected(qqZoneSelected, false);
    }

    /**
     * An absent key counts as a first visit, so no selections are restored until
     * markFirstCreateRoomDone has run once.
     */
    private boolean isFirstCreateRoom() {
        boolean isFirstCreateRoom = AppPreferences.getInstance().getBoolean("first_create_room", true);
        return isFirstCreateRoom;
    }

    /**
     * Committed at once, so the flag persists even if the dialog is closed before any other
     * preference write.
     */
    private void markFirstCreateRoomDone() {
        AppPreferences.getInstance().putBoolean("first_create_room", false);
        AppPreferences.getInstance().commit();
    }

    // 50000：微信，50001：微博，50002：QQ，50003：QQ空间
    private void registerListeners() {
        // Each dispatcher code is tied to one listener below. The EventBus registration enables
        // onEventMainThread for LocationHolder events and is skipped when already registered,
        // because greenrobot EventBus throws on a second register of the same subscriber.
        MessageDispatcher.getInstance().register(50000, wechatShareListener);
        MessageDispatcher.getInstance().register(50001, weiboShareListener);
        MessageDispatcher.getInstance().register(50002, qqShareListener);
        MessageDispatcher.getInstance().register(50003, qqZoneShareListener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Can run more than once, since several close paths reach it; the isRegistered check keeps a
     * second EventBus unregister from running.
     */
    private void unregisterListeners() {
        MessageDispatcher.getInstance().unregister(50000, wechatShareListener);
        MessageDispatcher.getInstance().unregister(50001, weiboShareListener);
        MessageDispatcher.getInstance().unregister(50002, qqShareListener);
        MessageDispatcher.getInstance().unregister(50003, qqZoneShareListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * For QQ Zone results 1, 2 and 4, it advances the share queue and then logs: status "0" for 1,
     * and "-1" with a fixed message for the others. Any other code does nothing and leaves the
     * queue where it is.
     */
    private MessageListener qqZoneShareListener = new MessageListener() {
        final String platform = "qqzone";

        @Override
        public void handleMessage(int type, int what1, int what2, Object dataobj) {
            switch (what1) {
                case 1:// 成功
                    shareNext();
                    logShare("qq_zone", "0", " ");
                    break;
                case 2: // 取消
                    shareNext();
                    logShare("qq_zone", "-1", "\u5206\u4eab\u53d6\u6d88");
                    break;
                case 4:// 失败
                    shareNext();
                    logShare("qq_zone", "-1", "\u5206\u4eab\u5931\u8d25-\u539f\u56e0\u672a\u77e5");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same handling as the QQ Zone listener, but logged under "qq".
     */
    private MessageListener qqShareListener = new MessageListener() {
        final String platform = "qq";

        @Override
        public void handleMessage(int type, int what1, int what2, Object dataobj) {
            switch (what1) {
                case 1:// 成功
                    shareNext();
                    logShare("qq", "0", " ");
                    break;
                case 2: // 取消
                    shareNext();
                    logShare("qq", "-1", "\u5206\u4eab\u53d6\u6d88");
                    break;
                case 4:// 失败
                    shareNext();
                    logShare("qq", "-1", "\u5206\u4eab\u5931\u8d25-\u539f\u56e0\u672a\u77e5");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unlike the other listeners, results 1, 2 and 4 only log. The queue moves on only when code 5
     * arrives, so later platforms wait until Weibo reports 5.
     */
    private MessageListener weiboShareListener = new MessageListener() {

        @Override
        public void handleMessage(int type, int what1, int what2, Object dataobj) {
            switch (what1) {
                case 1:// 成功
                    logShare("weibo", "0", " ");
                    break;
                case 2: // 取消
                    logShare("weibo", "-1", "\u5206\u4eab\u53d6\u6d88");
                    break;
                case 4:// 失败
                    logShare("weibo", "-1", "\u5206\u4eab\u5931\u8d25-\u539f\u56e0\u672a\u77e5");
                    break;
                case 5:
                    shareNext();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads WxShareHelper.shareTo at result time to tell a friends share (0) from a timeline share
     * (1); any other value is treated as friends.
     */
    private MessageListener wechatShareListener = new MessageListener() {

        @Override
        public void handleMessage(int type, int what1, int what2, Object dataobj) {

            String platform;

            switch (WxShareHelper.getInstance(CreateRoomDialog.this.activity).shareTo) {
                case 0: // 0好友
                    platform = "wechat_friends";
                    break;
                case 1://1朋友圈
                    platform = "wechat_timeline";
                    break;
                default:
                    platform = "wechat_friends";
                    break;
            }


            // Friends results log as "weixin" and timeline results as "weixin_zone". Code 3
            // carries its own message and, like 1, 2 and 4, advances the queue.
            boolean isSession = platform.equals("wechat_friends");
            switch (what1) {
                case 1:// 成功
                    shareNext();
                    logShare(isSession ? "weixin" : "weixin_zone", "0", " ");
                    break;

                case 2: // 取消
                    shareNext();
                    logShare(isSession ? "weixin" : "weixin_zone", "-1", "\u5206\u4eab\u53d6\u6d88");
                    break;

                case 3:
                    shareNext();
                    logShare(isSession ? "weixin" : "weixin_zone", "-1", "\u5206\u4eab\u6388\u6743\u5931\u8d25");
                    break;
                case 4:// 失败
                    shareNext();
                    logShare(isSession ? "weixin" : "weixin_zone", "-1", "\u5206\u4eab\u5931\u8d25-\u539f\u56e0\u672a\u77e5");
                    break;
                default:
                    break;
            }
        }
    };


    /*
    关闭对话框，释放资源
     */
    @Override
    public void dismiss() {
        // Cleanup runs after the window is dismissed. Because cancel and window detach also clean
        // up, releaseResources may run more than once for the same dialog.
        super.dismiss();
        releaseResources();
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending delayed location task posted on
     * handler.
     */
    private void releaseResources() {
        unregisterListeners();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    @Override
    public void cancel() {
        super.cancel();
        releaseResources();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity as well, instead of only closing the dialog.
        this.closeDialog();
    }

    /**
     * Persists the flag at once so the next visit can restore it. When the user turns Weibo on,
     * authorisation is requested through the activity's SSO handler. Unlike the other setters, a
     * tip appears both for turning on and for turning off.
     */
    private void setSinaSelected(boolean selected, boolean showTip) {
        sinaSelected = selected;
        AppPreferences.getInstance().putBoolean("sinaweibo_selected", sinaSelected);
        AppPreferences.getInstance().commit();
        sinaView.setSelected(selected);
        if (showTip && selected) {
            SinaWeiboManager.authorizeIfNeeded(activity, activity.getSsoHandler());
        }
        if (showTip) {
            showTip(sinaView, selected ? ResourceUtils.getString(R.string.live_shareto_sina_open) : ResourceUtils.getString(R.string.live_shareto_sina_close));
        }
    }

    /**
     * Dismisses any previous tip first, so only one tip popup is up at a time.
     */
    private void showTip(View parent, String content) {
        CommonUtils.dismiss(tipDialog);
        tipDialog = TipDialogs.showTip(activity, parent, content, true, TipPopup.DEFAULT_STYLE);
    }

    /**
     * Persists like the other setters; a tip appears only when the user turns the option on.
     */
    private void setFriendCircleSelected(boolean selected, boolean showTip) {
        friendCircleSelected = selected;
        AppPreferences.getInstance().putBoolean("friendcircle_selected", friendCircleSelected);
        AppPreferences.getInstance().commit();
        friendCircleView.setSelected(selected);
        if (showTip && selected) {
            showTip(friendCircleView, ResourceUtils.getString(R.string.live_shareto_wx_when_start));
        }
    }

    private void setQqSelected(boolean selected, boolean showTip) {
        qqSelected = selected;
        AppPreferences.getInstance().putBoolean("qq_selected", qqSelected);
        AppPreferences.getInstance().commit();
        qqView.setSelected(selected);
        if (showTip && selected) {
            showTip(qqView, ResourceUtils.getString(R.string.live_shareto_qq_open));
        }
    }

    private void setQqZoneSelected(boolean selected, boolean showTip) {
        qqZoneSelected = selected;
        AppPreferences.getInstance().putBoolean("qqzone_selected", qqZoneSelected);
        AppPreferences.getInstance().commit();
        qqZoneView.setSelected(selected);
        if (showTip && selected) {
            showTip(qqZoneView, ResourceUtils.getString(R.string.live_shareto_qqzone_open));
        }
    }

    private void setWechatSelected(boolean selected, boolean showTip) {
        wechatSelected = selected;
        AppPreferences.getInstance().putBoolean("wechat_selected", wechatSelected);
        AppPreferences.getInstance().commit();
        wechatView.setSelected(selected);
        if (selected && showTip) {
            showTip(wechatView, ResourceUtils.getString(R.string.live_shareto_weixin_when_start));
        }
    }

    /**
     * Shows the preparing label and blocks clicks; copyLiveModel reverses both.
     */
    private void disableStartButton() {
        startLiveButton.setEnabled(false);
        startLiveButton.setText(ResourceUtils.getString(R.string.live_preparing));
    }

    private void enableStartButton() {
        startLiveButton.setEnabled(true);
        startLiveButton.setText(ResourceUtils.getString(R.string.live_start));
    }

    /**
     * Raw field text, not trimmed, used as the room name and as the share title.
     */
    private String getRoomTitle() {
        return roomNameEdit.getText().toString();
    }

    /**
     * Closing the dialog also finishes the hosting activity; the close button and back both come
     * here.
     */
    private void closeDialog() {
        this.dismissSafely();
        this.activity.finish();
    }

    /**
     * Flips multiMode. The first switch to multi, tracked by the create_room_multi_action cache,
     * shows a one-button notice. multiMode is already true while that notice is up, but the label,
     * the icon and the cache flag change only on confirm. Later switches skip the notice.
     */
    private void toggleMultiMode() {

        Resources resources = getContext().getResources();
        if (resources == null) {
            return;
        }
        if (multiMode) {
            // 单人模式
            multiMode = false;
            Drawable drawable = resources.getDrawable(R.drawable.create_room_single_mode_icon);
            // setCompoundDrawables uses each drawable's bounds as given, so they are set from the
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            multiModeText.setText(resources.getString(R.string.create_room_singlemode));
            multiModeText.setCompoundDrawables(null, drawable, null, null);
            applyPositionState(keyboardShown ? false : true);
        } else {
            // 多人模式
            multiMode = true;
            final Drawable multiDrawable = resources.getDrawable(R.drawable.create_room_multi_mode_icon);
            multiDrawable.setBounds(0, 0, multiDrawable.getMinimumWidth(), multiDrawable.getMinimumHeight());
            // Read before branching and kept final so the confirm callback can set it.
            final LocalCacheFactory.BooleanCache multi_mode_perference = LocalCacheFactory.getBooleanCache("create_room_multi_action", false);
            if (multi_mode_perference.get()) {
                multiModeText.setText(resources.getString(R.string.create_room_multimode));
                multiModeText.setCompoundDrawables(null, multiDrawable, null, null);
                if (!keyboardShown) {
                }
                applyPositionState(false);
            } else {
                TipDialogs.showOneButtonDialog(getContext(), resources.getString(R.string.create_room_multimode_content), resources.getString(R.string.create_room_multimode_content_btn), new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        multi_mode_perference.set(true);
                        multiModeText.setText(resources.getString(R.string.create_room_multimode));
                        multiModeText.setCompoundDrawables(null, multiDrawable, null, null);
                        dialog.dismiss();
                        if (!keyboardShown) {
                        }
                        applyPositionState(false);
                    }
                });
            }
        }
    }

    // 多人模式
    private boolean multiMode = false;


    /**
     * Static join point describing onClick, built once in the static initializer and passed to the
     * aspect with every click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("CreateRoomDialog.java", CreateRoomDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.dialog.CreateRoomDialog", "android.view.View", "v", "", "void"), 1062);
    }

    static {
        initJoinPoints();
    }

    /**
     * Click handling proper, dispatched on view id. As a static method, it reaches the dialog only
     * through the createRoomDialog argument.
     */
    final static void onClickBody(CreateRoomDialog createRoomDialog, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.topic_position:
                createRoomDialog.onLocationClick();
                break;

            case R.id.camera_switch:
                if (createRoomDialog.videoManager != null) {
                    // With no video manager there is nothing to switch, so the click is ignored.
                    PlayerHelper.switchCamera(createRoomDialog.activity, createRoomDialog.videoManager);
                }
                break;


            case R.id.img_close:
                KeyboardUtils.hideKeyboard(createRoomDialog.activity, createRoomDialog.rootView.getWindowToken());
                // Action code 1 marks a close; the start button logs the same fields with 0.
                LiveLogger.sendCreateRoomAction(createRoomDialog.liveModel.id, createRoomDialog.from, createRoomDialog.getTitleType(), createRoomDialog.getLocationState(), createRoomDialog.getShareState(), createRoomDialog.getMultiState(), 1, "live");
                createRoomDialog.closeDialog();
                break;
            case R.id.edit_roomname:
                // On an empty title a soft-keyboard delete key-down is sent to the field; with no
                // text there is nothing for it to delete.
                if (TextUtils.isEmpty(createRoomDialog.roomNameEdit.getText().toString())) {
                    KeyEvent keyevent = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    createRoomDialog.roomNameEdit.dispatchKeyEvent(keyevent);
                }
                break;
            case R.id.img_sinaweibo:/* 分享新浪微博 */
                // Weibo is independent of the other four platforms and can be on together with any
                // one of them.
                createRoomDialog.setSinaSelected(!createRoomDialog.sinaSelected, true);
                break;
            // WeChat, friend circle, QQ and QQ Zone exclude one another. Turning any one on clears
            // the other three through the setters with showTip false, so at most one of them stays
            // selected. Turning one off clears nothing.
            case R.id.img_friendcircle:
                createRoomDialog.setFriendCircleSelected(!createRoomDialog.friendCircleSelected, true);
                if (createRoomDialog.friendCircleSelected) {
                    createRoomDialog.setWechatSelected(false, false);
                }
                if (createRoomDialog.friendCircleSelected) {
                    createRoomDialog.setQqZoneSelected(false, false);
                    createRoomDialog.setQqSelected(false, false);
                }
                break;

            case R.id.img_wechat:
                createRoomDialog.setWechatSelected(!createRoomDialog.wechatSelected, true);
                if (createRoomDialog.wechatSelected) {
                    createRoomDialog.setFriendCircleSelected(false, false);
                }
                if (createRoomDialog.wechatSelected) {
                    createRoomDialog.setQqZoneSelected(false, false);
                    createRoomDialog.setQqSelected(false, false);
                }
                break;
            case R.id.img_qq:
                createRoomDialog.setQqSelected(!createRoomDialog.qqSelected, true);
                if (createRoomDialog.qqSelected) {
                    createRoomDialog.setQqZoneSelected(false, false);
                }
                if (createRoomDialog.qqSelected) {
                    createRoomDialog.setWechatSelected(false, false);
                    createRoomDialog.setFriendCircleSelected(false, false);
                }
                break;

            case R.id.img_qqzone:
                createRoomDialog.setQqZoneSelected(!createRoomDialog.qqZoneSelected, true);
                if (createRoomDialog.qqZoneSelected) {
                    createRoomDialog.setQqSelected(false, false);
                }
                if (createRoomDialog.qqZoneSelected) {
                    createRoomDialog.setWechatSelected(false, false);
                    createRoomDialog.setFriendCircleSelected(false, false);
                }
                break;
            case R.id.btn_start_live: /* 开始直播 */
                KeyboardUtils.hideKeyboard(createRoomDialog.activity, createRoomDialog.rootView.getWindowToken());
                // The window is adjusted before logging and sharing, only when WindowAdjuster
                // reports it is needed.
                if (WindowAdjuster.shouldAdjustWindow(createRoomDialog.activity)) {
                    WindowAdjuster.adjustWindow(createRoomDialog.getWindow());
                }
                LiveLogger.sendCreateRoomAction(createRoomDialog.liveModel.id, createRoomDialog.from, createRoomDialog.getTitleType(), createRoomDialog.getLocationState(), createRoomDialog.getShareState(), createRoomDialog.getMultiState(), 0, "live");
                // Multi mode first fetches a fresh model and then runs the same share-and-start
                // path; single mode goes straight to it.
                if (createRoomDialog.multiMode) {
                    createRoomDialog.requestLiveCreation();
                } else {
                    createRoomDialog.checkShareAndStart();
                }
                // 成功点击开播之后清除标志
                createRoomDialog.preliveHelper.clearFirstLive();
                break;
            case R.id.text_agreement: /* 点击签署服务声明 */
                KeyboardUtils.hideKeyboard(createRoomDialog.activity, createRoomDialog.rootView.getWindowToken());
                // Clicks on this view within 1000 ms of the previous one are ignored.
                if (!ClickUtils.isFastClick(1000L, v)) {
                    // The agreement text comes from the "start_broadcast" tips entry, built with
                    // the two string resources held in fields.
                    TipsModel tipsModel = ShareUtils.getTipsModel("start_broadcast", createRoomDialog.contentStringRes, createRoomDialog.typeStringRes);
                    String agreement = tipsModel.getContent();
                    createRoomDialog.showAgreement(agreement, createRoomDialog.from);
                }
                break;
            case R.id.mengxin_layout:
                createRoomDialog.toggleMengxin();
                break;
            case R.id.text_beauty: {
                if (RecordResourceManager.getInstance().selectedIndex == 1) {
                    if (createRoomDialog.videoManager != null) {
                        // The root's on-screen position anchors the popup. The y offset is the
                        // root's top minus the popup content height, so a root at y 0 with a 600
                        // px popup gives -600.
                        int[] location = {0, 0};
                        createRoomDialog.rootView.getLocationOnScreen(location);
                        if (createRoomDialog.beautyPopup == null) {
                            createRoomDialog.beautyPopup = new PreLiveBeautySettingPopup(createRoomDialog.activity, createRoomDialog.videoManager);
                            createRoomDialog.beautyPopup.setOnDismissListener(createRoomDialog);
                        }
                        int bull = createRoomDialog.beautyPopup.getContentHeight();
                        // Controls stay hidden while the popup is up; onDismiss shows them again.
                        createRoomDialog.hideControls();
                        createRoomDialog.beautyPopup.showAtLocation(createRoomDialog.rootView, Gravity.BOTTOM, 0, location[1] - bull);
                    }
                }
            }
            break;
            // No break follows, but this is the last case in the switch.
            case R.id.btn_multi_mode: {
                createRoomDialog.toggleMultiMode();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Click handling goes through RoomVisitorAspect.aroundOnClick instead of running directly.
        // The closure is built from this, the view and the join point, which match onClickBody's
        // parameters.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] clickArgs = {this, v, joinPoint};
        aspect.aroundOnClick(new CreateRoomDialogClickClosure(clickArgs).linkClosureAndJoinPoint(69648));
    }


    /**
     * The icon and text selected states mirror the flag, which applySecretMode then applies to the
     * share icons.
     */
    private void toggleMengxin() {
        mengxinSelected = !mengxinSelected;
        mengxinIcon.setSelected(mengxinSelected);
        mengxinText.setSelected(mengxinSelected);
        applySecretMode(mengxinSelected);
    }

    @Override
    public void onDismiss() {
        // PopupWindow dismiss callback, registered only on the beauty popup; it restores what
        // hideControls hid.
        showControls();
    }

    /**
     * The agreement reappears only while the first-live flag is still set, and the cursor is moved
     * to 0 only when the title is empty.
     */
    private void showControls() {
        // 开始按钮
        startLiveContainer.setVisibility(View.VISIBLE);
        // 分享平台框
        sharePlatContainer.setVisibility(View.VISIBLE);
        // 底部声明
        if (preliveHelper.isFirstLive()) {
            agreementNotice.setVisibility(View.VISIBLE);
        }
        // 房间名
        roomNameEdit.setVisibility(View.VISIBLE);
        int position = roomNameEdit.getText().length();
        if (position == 0) {
            roomNameEdit.setSelection(position);
        }
        // 标题栏
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard before the title field goes invisible. INVISIBLE keeps each view's space
     * in the layout.
     */
    private void hideControls() {
        // 开始按钮
        startLiveContainer.setVisibility(View.INVISIBLE);
        // 分享平台框
        sharePlatContainer.setVisibility(View.INVISIBLE);
        // 底部声明
        agreementNotice.setVisibility(View.INVISIBLE);
        // 房间名
        KeyboardUtils.hideKeyboard(roomNameEdit.getWindowToken(), getContext());
        roomNameEdit.setVisibility(View.INVISIBLE);
        // 标题栏
        titleBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Only the confirm button clears the first-live flag; close cancels the agreement dialog and
     * leaves the flag set.
     */
    private void showAgreement(final String text, final String from) {
        AgreementDialog.show(activity, new AgreementDialog.OnAgreementClickListener() {
            @Override
            public void onClose(AgreementDialog dialog) {
                dialog.cancel();
            }
            @Override
            public void onConfirm(AgreementDialog dialog) {
                // 点击查看，取消新手标志
                preliveHelper.clearFirstLive();
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns 0 for an empty or whitespace-only title, 2 when splitting on '#' yields three or
     * more parts, and 1 otherwise. "#abc#" splits into "", "abc", "" and gives 2; "#abc" gives two
     * parts and so 1; "hello" gives 1.
     */
    private int getTitleType() {
        String topic = roomNameEdit.getText().toString().trim();
        int type = 0; //默认标题
        if (!TextUtils.isEmpty(topic)) {
            String[] titles = splitByDelimiter(topic, "#");
            if (titles.length >= 3) {
                type = 2; //预测标题
            } else if (!TextUtil.isBlank(topic)) {
                type = 1; //自定义标题
            }
        }
        return type;
    }

    /**
     * 1 only when permission is present and the user left location on.
     */
    private int getLocationState() {
        return locationPermitted && locationEnabled ? 1 : 0;//显示位置时，定位成功；否则，定位关闭0
    }

    /**
     * 1 when any of the five platforms is selected, 0 when none is.
     */
    private int getShareState() {
        return !sinaSelected && !wechatSelected && !qqSelected && !qqZoneSelected && !friendCircleSelected ? 0 : 1;//无分享,
    }

    /**
     * Sends isPrivate as 1 or 0 in the multi-state slot of the action log.
     */
    private int getMultiState() {
        return isPrivate ? 1 : 0;//私密直播
    }


    /**
     * Starts locating only on a change from no permission to permission; a dialog that already had
     * permission does nothing here.
     */
    private void resumeLocation() {
        if (!locationPermitted && hasLocationPermission()) {
            locationPermitted = true;
            startLocating();
        }
    }

    /**
     * Reads the permission once at build time, shows the city or a prompt, and shows a tip when
     * permission is missing.
     */
    private void initLocation() {
        locationPermitted = hasLocationPermission();
        refreshLocationView();
        showLocateTip();
    }

    private void showLocateTip() {
        if (!locationPermitted) {

            // Posted to the view so it runs after layout, when getLocationOnScreen returns the
            // view's real position. One of two tip strings is picked at random.
            topicPositionView.post(new Runnable() {
                @Override
                public void run() {
                    int[] position = new int[2];
                    topicPositionView.getLocationOnScreen(position);
                    Random r = new Random();
                    String str = ResourceUtils.getString(r.nextBoolean() ? R.string.start_live_locate_tip1 : R.string.start_live_locate_tip2);
                    TipDialogs.showTipWithLayout(activity, topicPositionView, str, false, 0, R.layout.layout_room_locate_tip, position[0], position[1]);
                }
            });
        }
    }

    /**
     * Three routes. In runtime-permission mode PermissionHelper answers directly. Otherwise, where
     * AndroidFeatures requires a check, permission counts as missing only when
     * checkLocationPermission(0) and (1) both return non-zero. Anywhere else it is assumed
     * granted.
     */
    private boolean hasLocationPermission() {
        boolean hasPermission;
        if (PermissionHelper.isRuntimePermissionMode()) {
            hasPermission = PermissionHelper.hasLocationPermission();
        } else {
            if (AndroidFeatures.needsPermissionCheck) {
                hasPermission = true;
                if (PermissionHelper.checkLocationPermission(0) != 0 && PermissionHelper.checkLocationPermission(1) != 0) {
                    hasPermission = false;
                }
            } else {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    /**
     * Three states: without permission it asks for it; when on, it asks for confirmation before
     * turning off; when off, it turns back on and starts locating at once.
     */
    private void onLocationClick() {
        if (!locationPermitted) {
            if (activity != null) {
                PermissionHelper.requestLocationPermission(activity);
            }

        } else if (locationEnabled) {
            TipDialogs.showTwoButtonDialog(getContext(), ResourceUtils.getString(R.string.tip), ResourceUtils.getString(R.string.start_live_location_tip), ResourceUtils.getString(R.string.global_cancel), ResourceUtils.getString(R.string.start_live_close_location), new InkeDialogTwoButton.ButtonListener() {
                @Override
                public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                    // Turning off dims the label to half-opaque white (alpha 0x80 of 0xFF),
                    // deselects the icon and clears the shared GeoLocation, whose city startLive
                    // copies into the model.
                    locationEnabled = false;
                    positionText.setText(ResourceUtils.getString(R.string.live_locate_tip));
                    positionText.setTextColor(Color.parseColor(locationEnabled ? "#FFFFFFFF" : "#80FFFFFF"));
                    positionIcon.setSelected(locationEnabled);
                    GeoLocation.getInstance().clear();
                    dialog.dismiss();
                }
            });

        } else {
            locationEnabled = true;
            startLocating();
        }
    }

    /**
     * 展示定位中
     */
    private void startLocating() {
        // Shows the locating label, creates the location client if needed, then requests one fix
        // straight away.
        positionText.setText(ResourceUtils.getString(R.string.start_live_location_ing));
        positionText.setTextColor(Color.parseColor(locationEnabled ? "#FFFFFFFF" : "#80FFFFFF"));
        positionIcon.setSelected(locationEnabled);
        initLocationClient(true);

        requestLocation(true);
    }

    @SuppressLint("ResourceAsColor")
    private void refreshLocationView() {
        if (locationPermitted) {
            positionIcon.setSelected(true);
            // The city text is shown even when blank, but the icon stays selected only when a
            // non-blank city is known.
            positionText.setText(GeoLocation.getInstance().city);
            if (StringUtils.isBlank(GeoLocation.getInstance().city)) {
                positionIcon.setSelected(false);
            }
        } else {
            positionIcon.setSelected(false);
            positionText.setText(ResourceUtils.getString(R.string.live_locate_tip));
        }
    }

    /**
     * Called by EventBus on the main thread for each posted LocationHolder, because
     * registerListeners registered this dialog. It shows the current city with the same colour
     * rule as the location switch.
     */
    public void onEventMainThread(LocationHolder event) {
        if (positionIcon != null) {
            positionText.setText(GeoLocation.getInstance().city);
            positionText.setTextColor(Color.parseColor(locationEnabled ? "#FFFFFFFF" : "#80FFFFFF"));
            positionIcon.setSelected(locationEnabled);
        }
    }

    /**
     * Creates the AMap client once, bound to the application context. Later calls keep the first
     * client and listener and ignore the new argument.
     */
    protected void initLocationClient(boolean isCallUpdatePosition) {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(
                    ResourceUtils.getAppContext().getApplicationContext());
            locationClient.setLocationListener(
                    new LocationChangeListener(false, isCallUpdatePosition));
        }
    }

    /**
     * Null until the first startLocating; the request methods check for null before using it.
     */
    protected AMapLocationClient locationClient = null;

    /**
     * Follows the same three permission routes as hasLocationPermission, choosing
     * requestLocationNow when permission is present and requestLocationDelayed when not. In the
     * check route any exception is printed and no request is made.
     */
    protected void requestLocation(boolean isNowLocation) {
        if (PermissionHelper.isRuntimePermissionMode()) {
            if (PermissionHelper.hasLocationPermission()) {
                requestLocationNow(isNowLocation);
            } else {
                requestLocationDelayed(isNowLocation);
            }
        } else {
            if (AndroidFeatures.needsPermissionCheck) {
                try {
                    if (PermissionHelper.checkLocationPermission(0)
                            != 0
                            && PermissionHelper.checkLocationPermission(1)
                            != 0) {
                        requestLocationDelayed(isNowLocation);

                    } else {
                        requestLocationNow(isNowLocation);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                requestLocationNow(isNowLocation);
            }
        }
    }


    /**
     * With isNowLocation true, one fix is requested. With false, a task posted for ten minutes
     * later (600000 ms) starts periodic requests every ten minutes. The only caller here passes
     * true.
     */
    private void requestLocationNow(boolean isNowLocation) {
        if (isNowLocation) {
            if (locationClient != null) {
                LocationClientHelper.requestOnce(locationClient);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationClient != null) {
                        LocationClientHelper.requestPeriodically(locationClient, TimeUnit.MINUTES.toMillis(10));
                    }
                }
            }, TimeUnit.MINUTES.toMillis(10));
        }
    }

    /**
     * Without permission no request is made: the shared location is cleared now, or ten minutes
     * later in the false case.
     */
    private void requestLocationDelayed(boolean isNowLocation) {
        if (isNowLocation) {
            GeoLocation.getInstance().clear();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GeoLocation.getInstance().clear();
                }
            }, TimeUnit.MINUTES.toMillis(10));
        }
    }


    @Override
    public void onPredictionSelected(CreateRoomPredictionModel prediction) {
        // A null prediction or a blank preview title leaves the user's title as it is.
        if (prediction != null) {
            if (!StringUtils.isBlank(prediction.preview_title)) {
                roomNameEdit.setText(prediction.preview_title);
            }
        }
    }

    @Override
    public void onAudioTypeSelected(ReqAudioTypeIntoduceTitleModel type) {

    }

    /**
     * Secret mode fades the five share icons out, makes them unclickable and turns every selection
     * off, persisting the change. Leaving secret mode fades the icons back in but restores no
     * selection.
     */
    private void applySecretMode(boolean isSecret) {
        if (isSecret) {
            fadeOut(sinaView);
            fadeOut(friendCircleView);
            fadeOut(wechatView);
            fadeOut(qqView);
            fadeOut(qqZoneView);
            setSinaSelected(false, false);
            setWechatSelected(false, false);
            setFriendCircleSelected(false, false);
            setQqZoneSelected(false, false);
            setQqSelected(false, false);
        } else {
            fadeIn(sinaView);
            fadeIn(friendCircleView);
            fadeIn(wechatView);
            fadeIn(qqView);
            fadeIn(qqZoneView);
        }
    }

    /**
     * shareStarted records that start was pressed, which resumeAfterPermission checks. Private
     * mode skips sharing. Otherwise the queue is filled in the fixed order Weibo, WeChat, friend
     * circle, QQ, QQ Zone; an empty queue starts live at once, and a non-empty one begins the
     * first share.
     */
    private void checkShareAndStart() {
        shareStarted = true;
        shareEvents.clear();
        if (isPrivate) {
            this.startLive();
        } else {
            if (sinaSelected) {
                shareEvents.add("share_event_sinaweibo");
            }
            if (wechatSelected) {
                shareEvents.add("share_event_wx");
            }
            if (friendCircleSelected) {
                shareEvents.add("share_event_friendcircle");
            }
            if (qqSelected) {
                shareEvents.add("share_event_qq");
            }
            if (qqZoneSelected) {
                shareEvents.add("share_event_qqzone");
            }
            for (String shareType : shareEvents) {
            }
            if (CollectionUtils.isEmpty(shareEvents)) {
                this.startLive();
            } else {
                this.shareNext();
            }

        }
    }


    /**
     * Multi mode only. It asks LiveNetManager for a friend pre-live model; a non-null result
     * replaces the dialog's model, and both success and failure go on to checkShareAndStart.
     */
    private void requestLiveCreation() {
        LiveNetManager.fetchFriendPreLive(new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse rsp) {
                // The callback expects an ObjectResponse carrying a LiveModel here; any other
                // response type would fail this cast.
                ObjectResponse<LiveModel> moduleRsp = (ObjectResponse<LiveModel>) rsp;
                LiveModel liveModel = moduleRsp.getData();
                if (liveModel != null) {
                    CreateRoomDialog.this.liveModel = liveModel;
                }
                checkShareAndStart();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                //失败照样开播
                checkShareAndStart();
            }
        }).subscribe();
    }

    /**
     * Takes one entry off the queue and starts that platform's share; the result listener calls
     * back here for the next one. Once the queue is empty this returns without starting live, and
     * startLive is then reached through resumeAfterPermission.
     */
    private void shareNext() {
        // The repeated-call guard runs before anything leaves the queue, so a suppressed call
        // loses no entry.
        if (ClickUtils.isRepeatedCall(this)) {
            return;
        }
        UserModel user = UserManager.getInstance().getCurrentUser();

        if (CollectionUtils.isEmpty(shareEvents)) {
            return;
        }
        // The entry is removed before the user and SSO checks below, so any early return drops
        // this platform.
        String shareType = shareEvents.remove(0);
        // Without a current user the model's creator is used as the sharer; with neither, nothing
        // is shared.
        if (user == null) {
            if (liveModel != null) {
                if (liveModel.creator == null) {
                    return;
                }
                user = liveModel.creator;
            } else {
                return;
            }

        }
        if (activity == null) {
            return;
        }

        if (activity.getSsoHandler() == null) {
            return;
        }
        // The sharer's portrait, sized 100 by 100, is used as the share image.
        String pfImage = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 100, 100);
        if (shareType.equals("share_event_sinaweibo")) {
            if (liveModel != null) {
                ShareDispatcher.shareToWeibo(activity, activity.getSsoHandler(), user.nick, getRoomTitle(), liveModel.share_addr, pfImage, null, false, liveModel, "start");
            }

            // After dispatch the selection is cleared only in the field and icon; AppPreferences
            // keeps the saved choice for the next visit.
            sinaSelected = false;
            sinaView.setSelected(false);
        } else if (shareType.equals("share_event_wx")) {
            if (liveModel != null) {
                ShareDispatcher.shareToWeixinFriends(activity, user.nick, getRoomTitle(), pfImage, liveModel.share_addr, liveModel, "start");
            }
            wechatSelected = false;
            wechatView.setSelected(false);
        } else if (shareType.equals("share_event_friendcircle")) {
            if (liveModel != null) {
                ShareDispatcher.shareToWeixinMoments(activity, user.nick, getRoomTitle(), pfImage, liveModel.share_addr, liveModel, "start");
            }
            friendCircleSelected = false;
            friendCircleView.setSelected(false);
        } else if (shareType.equals("share_event_qq")) {
            if (liveModel != null) {
                ShareDispatcher.shareToQq(activity, false, user.nick, getRoomTitle(), liveModel.share_addr, pfImage, CreateRoomActivity.shareListener, liveModel, "start");
            }
            qqSelected = false;
            qqView.setSelected(false);
        } else if (shareType.equals("share_event_qqzone")) {
            if (liveModel != null) {
                ShareDispatcher.shareToQzone(activity, false, user.nick, getRoomTitle(), liveModel.share_addr, pfImage, CreateRoomActivity.shareListener, liveModel, "start");
            }
            qqZoneSelected = false;
            qqZoneView.setSelected(false);
        }
    }


    private boolean liveStarted = false;

    /**
     * synchronized together with liveStarted lets this run its body at most once per dialog, and
     * an existing createRoomFragment also stops it. liveStarted is set before the room check, so a
     * later call returns early even if no fragment was added.
     */
    synchronized private void startLive() {
        if (activity.createRoomFragment != null) {
            return;
        }

        if (liveStarted) {
            return;
        }
        liveStarted = true;
        // Fills the remaining model fields from the current user, the title field and the shared
        // city before packing.
        liveModel.creator = UserManager.getInstance().getCurrentUser();
        Bundle building = new Bundle();
        liveModel.name = getRoomTitle();
        liveModel.city = GeoLocation.getInstance().city;

        liveModel.pub_stat = isPrivate ? 0 : 1;//私密为0，公开为1

        // newbie data is kept only while the mengxin row is on.
        liveModel.newbie = mengxinSelected ? liveModel.newbie : null;

        // 分享参数
        ShareParams shareParams = new ShareParams();
        shareParams.hostName = ResourceUtils.getString(R.string.global_me);
        shareParams.liveName = getRoomTitle();
        if (UserManager.getInstance().getCurrentUser() != null) {
            shareParams.captureImgPath = UserManager.getInstance().getCurrentUser().getPortrait();
        }
        shareParams.shareAddr = liveModel.share_addr;
        building.putSerializable("share_params", shareParams);

        // Bundle keys passed to addRoomFragment are share_params, LIVE_MODEL, POSITION_SWITCH and
        // MULTI_LINK_MODE; POSITION_SWITCH uses the same rule as getLocationState.
        building.putParcelable("LIVE_MODEL", new LiveParcelableParam(liveModel));

        building.putBoolean("POSITION_SWITCH", locationPermitted && locationEnabled);

        building.putBoolean("MULTI_LINK_MODE", multiMode);


        try {
            // The fragment is added and the dialog closed only when RoomManager reports no current
            // room. An exception here is printed and not rethrown.
            if (!RoomManager.ins().isInRoom) {
                activity.addRoomFragment(building);
                dismissSafely();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Static, so it runs without a dialog. It resets three of the saved share flags and sets
     * first_create_room back to true, so the next dialog restores nothing; each write is committed
     * separately.
     */
    public static void clearSharePreferences() {
        AppPreferences.getInstance().putBoolean("sinaweibo_selected", false);
        AppPreferences.getInstance().commit();
        AppPreferences.getInstance().putBoolean("friendcircle_selected", false);
        AppPreferences.getInstance().commit();
        AppPreferences.getInstance().putBoolean("wechat_selected", false);
        AppPreferences.getInstance().commit();
        AppPreferences.getInstance().putBoolean("first_create_room", true);
        AppPreferences.getInstance().commit();
    }

    private boolean shareStarted = false;

    /**
     * Re-checks location permission, then starts live if start was pressed and no shares remain
     * queued; startLive's own guards stop a second start.
     */
    public void resumeAfterPermission() {
        this.resumeLocation();
        if (shareStarted) {
            if (CollectionUtils.isEmpty(shareEvents)) {
                this.startLive();
            }
        }
    }


    /**
     * Animates alpha from 0 to 1 linearly over 300 ms. Clicks are re-enabled at once, not when the
     * animation ends.
     */
    public void fadeIn(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300).start();
        view.setClickable(true);
    }

    /**
     * Reverse of fadeIn: the view stops taking clicks at once, while it is still fading.
     */
    public void fadeOut(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "alpha", 1, 0));
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300).start();
        view.setClickable(false);
    }

    /*
    分享统计
     */
    public void logShare(String platform, String statu, String errmsg) {
        // Sends the result with the live id when a model exists, otherwise with a null id. The
        // listeners pass statu "0" for success and "-1" for every other outcome.
        if (liveModel == null) {
            ShareLogger.sendShareResult(null, UserManager.getInstance().getUid(), platform, statu, errmsg, " ");
        } else {
            ShareLogger.sendShareResult(liveModel.id, UserManager.getInstance().getUid(), platform, statu, errmsg, " ");
        }
    }


    /**
     * Splits on every occurrence of the delimiter and keeps empty parts at both ends, unlike
     * String.split, which drops trailing empties: "#a#" gives "", "a", "". A null input or
     * delimiter returns null.
     */
    private static String[] splitByDelimiter(String input, String Delimeter) {
        if (input == null || Delimeter == null) {
            return null;
        }
        ArrayList<String> al = new ArrayList<String>();
        while (true) {
            int pos = input.indexOf(Delimeter);
            if (pos == -1) {
                break;
            } else {
                al.add(input.substring(0, pos));
                input = input.substring(pos + Delimeter.length());
            }
        }
        al.add(input);
        return al.toArray(new String[0]);
    }

    /**
     * Blank input is returned unchanged; otherwise every "\n" becomes a space, so the title stays
     * on one line.
     */
    private static String flattenNewlines(String input) {
        if (TextUtil.isBlank(input)) {
            return input;
        }
        if (input.contains("\n")) {
            return input.replaceAll("\n", " ");
        }
        return input;
    }


    /**
     * Compares the root view's height with the bottom of the visible window frame, and a gap over
     * 200 px counts as an open keyboard. For a 1920 px root, a visible bottom of 1100 gives 820
     * and counts as open, while 1920 gives 0 and counts as closed.
     */
    private void listenKeyboard(final View parentLayout) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentLayout.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // 如果两者的差值超过200px, 说明键盘弹出:
                if (heightDifference > 200) {
                    // 把键盘的高度传给布局
                    if (!keyboardShown) {
                        // The layout is adjusted only on the change from closed to open, not on
                        // every layout pass.
                        adjustLayoutForKeyboard(true, heightDifference);
                        applyPositionState(false);
                    }

                    // The hint is cleared while the keyboard is open over an empty title, and
                    // restored once the keyboard closes.
                    String text = roomNameEdit.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        roomNameEdit.setHint("");
                    }
                    keyboardShown = true;
                } else {
                    // 否则键盘隐藏:
                    if (keyboardShown) {
                        adjustLayoutForKeyboard(false, heightDifference);
                        if (multiMode) {
                            applyPositionState(false);
                        } else {
                            applyPositionState(isPrivate ? false : true);
                        }
                    }
                    String text = roomNameEdit.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        roomNameEdit.setHint(R.string.live_input_rooname);
                    }
                    keyboardShown = false;
                }
            }
        });
    }

    private void applyPositionState(boolean show) {
    }

    /**
     * Cached on first use and changed in place; setLayoutParams then applies each change.
     */
    private LinearLayout.LayoutParams agreementLayoutParams;

    /**
     * With the keyboard open, the notice's bottom margin becomes the keyboard height minus the
     * dimens_dip_32 size, with dimens_dip_235 used when the height is 0; for an 820 px keyboard
     * and a 96 px dimension the margin is 724. With the keyboard closed, the margin is
     * dimens_dip_20.
     */
    private void adjustLayoutForKeyboard(boolean shown, int keyboardHeight) {


        if (agreementLayoutParams == null) {
            agreementLayoutParams = (LinearLayout.LayoutParams) agreementNotice.getLayoutParams();
        }
        if (shown) {
            if (keyboardHeight == 0) {
                keyboardHeight = (int) activity.getResources().getDimension(R.dimen.dimens_dip_235);
            }
            agreementLayoutParams.bottomMargin = keyboardHeight - (int) activity.getResources().getDimension(R.dimen.dimens_dip_32);
        } else {
            agreementLayoutParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.dimens_dip_20);
        }
        agreementNotice.setLayoutParams(agreementLayoutParams);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the root hides the keyboard. The event then goes to Dialog.onTouchEvent,
        // which handles the cancel-on-outside-touch set in the constructor.
        KeyboardUtils.hideKeyboard(activity, rootView.getWindowToken());
        return super.onTouchEvent(event);
    }

    /**
     * 对话框正在显示时关闭，所属 Activity 结束或销毁时也关闭。
     */
    public CreateRoomDialog dismissSafely() {
        // Does nothing when the dialog is not showing. A Dialog built with a theme wraps its
        // context in a ContextThemeWrapper, so this cast holds. When the base context is an
        // activity, an IllegalArgumentException from dismiss is caught and ignored.
        if (isShowing()) {
            ContextWrapper wrapper = (ContextWrapper) getContext();
            Context context = wrapper.getBaseContext();
            if (context instanceof Activity) {
                try {
                    dismiss();
                } catch (IllegalArgumentException e) {
                    // The window was already removed together with the destroyed activity.
                }
            } else {
                dismiss();
            }
        }
        // Returns this so calls can be chained.
        return this;
    }

}
