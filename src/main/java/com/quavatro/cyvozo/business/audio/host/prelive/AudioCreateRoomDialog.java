/*
 * Runs the pre-live setup screen for an audio room. In it the host edits the room name, switches
 * location and private mode on or off, picks share platforms, accepts an agreement before the
 * first broadcast, and starts the live. The constructor wires the views, restores saved share
 * choices and registers result listeners on MessageDispatcher channels 50000 to 50003 and on
 * EventBus. It then copies the given LiveModel and asks CreateRoomPresenter for a title prediction
 * and audio-type titles. On start, the selected platforms are queued in shareEvents and shared one
 * at a time: each result goes from shareCallback through MessageDispatcher to a handler that calls
 * shareNextPlatform. startLive runs when nothing is queued, either directly or later from
 * resumeStart, and dismiss, cancel and window detach all release the listeners.
 */
package com.quavatro.cyvozo.business.audio.host.prelive;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.audio.share.ShareLauncher;
import com.quavatro.cyvozo.business.audio.share.ShareTracker;
import com.quavatro.cyvozo.business.room.entity.CreateRoomPredictionModel;
import com.quavatro.cyvozo.business.room.entity.ReqAudioTypeIntoduceTitleModel;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.helper.RoomHelper;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.popup.PreLiveBeautySettingPopup;
import com.quavatro.cyvozo.business.room.presenter.CreateRoomPresenter;
import com.quavatro.cyvozo.business.room.ui.dialog.AgreementDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomCreateCallback;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.helper.TextHelper;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.location.LocationChangeListener;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.prelive.PreLiveModel;
import com.quavatro.cyvozo.prelive.PreLiveModelImpl;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscription;

public class AudioCreateRoomDialog extends Dialog implements View.OnClickListener,
        View.OnTouchListener, PopupWindow.OnDismissListener, RoomCreateCallback {

    /**
     * Static, so every instance shares it; the no-argument Handler binds to the looper of the
     * thread that first loads this class. startAmapLocation and startGeoLocation use it for their
     * ten-minute delayed runs.
     */
    private static Handler locationHandler = new Handler();
    private ImageView titleBg;
    private ImageView closeImage;
    private EditText roomNameEdit;
    private View positionView;
    private TextView positionText;
    //分享相关
    private SimpleDraweeView sinaImage;
    //私密直播相关
    private ImageView secretImage;
    private TextView secretText;
    private Subscription subscription;
    //协议相关
    private LinearLayout agreementLayout;
    private TextView agreementText;
    /**
     * Static description of the onClick execution join point, filled once by initJoinPoints from
     * the static block; onClick hands it to Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private View startLiveContainer;
    private View sharePlatContainer;
    private Button startLiveButton;
    private ImageView positionImage;
    private ReqAudioTypeIntoduceTitleModel audioTypeTitleModel;
    /**
     * Holds the audio first-live flag: the constructor and restoreViews read it to decide whether
     * the agreement notice shows, and it is cleared when the host presses start or confirms the
     * agreement dialog.
     */
    private PreLiveModel preLiveModel = new PreLiveModelImpl();
    /**
     * Queue of share event keys that onStartLiveClick builds in the order Weibo, WeChat, Moments,
     * QQ, QZone; shareNextPlatform takes from the front, and startLive runs only when the queue is
     * empty.
     */
    private ArrayList<String> shareEvents = new ArrayList<>();
    /**
     * These five flags mirror the icons' selected state and, through the setters, their preference
     * keys; shareNextPlatform clears a flag in memory only, so the saved choice is still there for
     * the next room.
     */
    private boolean sinaSelected = false;
    private boolean qqSelected = false;
    private boolean qqZoneSelected = false;
    private boolean friendCircleSelected = false;
    /**
     * Private mode: when true the share icons are hidden and deselected, onStartLiveClick skips
     * sharing, and startLive publishes with pub_stat 0.
     */
    private boolean isSecret = false;
    private boolean wechatSelected = false;
    private TipPopup tipPopup = null;
    /**
     * The dialog's own LiveModel, filled field by field from the constructor argument by
     * copyLiveModel; startLive and shareNextPlatform add the creator, name, city and publish state
     * to this object, not to the caller's.
     */
    private LiveModel liveModel = new LiveModel();
    private int screenWidth = 0;
    private String topicName = "";
    /**
     * locationPermitted follows the system permission check and locationEnabled is the host's own
     * switch; only both true gives location status 1 in tracking and true for POSITION_SWITCH in
     * the start bundle.
     */
    private boolean locationPermitted = true;
    private boolean locationEnabled = true;
    /**
     * Last keyboard state seen by the global layout listener, so the agreement notice moves only
     * when the keyboard changes between shown and hidden, not on every layout pass.
     */
    private boolean keyboardShown = false;
    private PreLiveBeautySettingPopup beautySettingPopup = null;
    /**
     * startLive handles only the value 1, for which it marks the room as the audiopal sub-type and
     * saves the first_audiopal preference.
     */
    private int audioType = 1;
    protected AMapLocationClient locationClient = null;
    private CreateRoomPresenter roomPresenter;


    static {
        // Must run before any click, because onClick reads the static part it creates.
        initJoinPoints();
    }

    /**
     * Sets up the screen in a fixed order: views are found and wired first, so the later steps
     * that restore share choices and set up location can update their icons and text. The start
     * button is disabled and then enabled again by copyLiveModel near the end, so it is enabled
     * once the constructor returns.
     */
    public AudioCreateRoomDialog(AudioCreateRoomActivity activity, VideoManager
            videoManager, String hottopic, LiveModel model, String from) {
        super(activity, R.style.input_dialog_createroom);
        this.activity = activity;
        this.videoManager = videoManager;
        this.topicName = hottopic;
        this.from = from;
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.audio_create_room);
        this.rootView = findViewById(R.id.root);
        // A touch anywhere on the background hides the soft keyboard through onTouch.
        this.rootView.setOnTouchListener(this);
        // Registered before the other views are looked up; the listener runs only on later layout
        // passes, by which time roomNameEdit and agreementLayout are set.
        _setupKeyboardListener(this.rootView);
        this.titleBg = (ImageView) findViewById(R.id.title_bg);
        // Scales the title background to the screen width at a 334:375 height ratio; on a
        // 1080-pixel-wide screen that is 1080 * 334 / 375 = 961 pixels after integer division.
        this.titleBg.getLayoutParams().height = DensityUtils.getScreenWidth(getContext()) * 334 / 375;
        this.closeImage = (ImageView) findViewById(R.id.img_close);
        this.closeImage.setOnClickListener(this);
        this.loadCreatorAvatar();

        this.roomNameEdit = (EditText) findViewById(R.id.edit_roomname);
        this.roomNameEdit.setOnClickListener(this);
        // An empty topic leaves the field empty with the cursor at 0. Otherwise the topic is
        // wrapped in '#' marks, with newlines first turned into spaces: "night talk" becomes
        // "#night talk#", which getTitleType later counts as type 2.
        if (TextUtils.isEmpty(this.topicName)) {
            this.roomNameEdit.setText(this.topicName);
            this.roomNameEdit.setSelection(0);
        } else {
            if (this.topicName.contains("\n")) {
                this.roomNameEdit.setText("#" + removeNewlines(this.topicName) + "#");
            } else {
                this.roomNameEdit.setText("#" + this.topicName + "#");
            }
        }

        this.positionView = findViewById(R.id.topic_position);
        this.positionView.setOnClickListener(this);
        this.positionText = (TextView) findViewById(R.id.switch_position);
        this.positionImage = (ImageView) findViewById(R.id.img_position);
        // initLocation uses positionText and positionImage, so it has to follow their lookup.
        this.initLocation();

        this.sinaImage = (SimpleDraweeView) findViewById(R.id.img_sinaweibo);
        ImageLoader.loadResource(this.sinaImage, R.drawable.img_createroom_share_sina);
        this.sinaImage.setOnClickListener(this);
        this.friendCircleImage = (SimpleDraweeView) findViewById(R.id.img_friendcircle);
        ImageLoader.loadResource(this.friendCircleImage, R.drawable.img_createroom_share_friendcircle);
        this.friendCircleImage.setOnClickListener(this);
        this.wechatImage = (SimpleDraweeView) findViewById(R.id.img_wechat);
        ImageLoader.loadResource(this.wechatImage, R.drawable.img_createroom_share_wechat);
        this.wechatImage.setOnClickListener(this);
        this.qqImage = (SimpleDraweeView) findViewById(R.id.img_qq);
        ImageLoader.loadResource(this.qqImage, R.drawable.img_createroom_share_qq);
        this.qqImage.setOnClickListener(this);
        this.qqZoneImage = (SimpleDraweeView) findViewById(R.id.img_qqzone);
        ImageLoader.loadResource(this.qqZoneImage, R.drawable.img_createroom_share_qqzone);
        this.qqZoneImage.setOnClickListener(this);

        this.secretImage = (ImageView) findViewById(R.id.img_secret);
        this.secretSelectLayout = (LinearLayout) findViewById(R.id.secret_select);
        this.secretText = (TextView) findViewById(R.id.text_secret);
        this.secretSelectLayout.setOnClickListener(this);

        this.agreementLayout = (LinearLayout) findViewById(R.id.agreement_notice);
        this.agreementText = (TextView) findViewById(R.id.text_agreement);
        this.cameraSwitchLayout = (LinearLayout) findViewById(R.id.camera_switch);
        this.cameraSwitchLayout.setOnClickListener(this);
        // Devices reporting one camera or none hide the camera switch row.
        final int cameraNum = Camera.getNumberOfCameras();
        if (cameraNum <= 1) {
            this.cameraSwitchLayout.setVisibility(View.GONE);
        }
        this.startLiveContainer = findViewById(R.id.start_live_btn_container);
        this.sharePlatContainer = findViewById(R.id.share_plat_container);
        this.titleBarView = findViewById(R.id.titlebar);

        this.startLiveButton = (Button) findViewById(R.id.btn_start_live);
        this.startLiveButton.setOnClickListener(this);
        // Start stays unusable until copyLiveModel enables it further down in this constructor.
        disableStartButton();


        // A missing login type counts as Sina. For each of the three known types, the saved share
        // choices are restored only when a room was created before, and the first-create flag is
        // then cleared; any other type does neither. Example: a WeChat user's first room keeps
        // every icon unselected, and the second room restores whatever was saved.
        String type = "";
        if (UserManager.getInstance().getLoginType() != null) {
            type = UserManager.getInstance().getLoginType().login_type;
        } else {
            type = "login_type_sina";
        }
        if ("login_type_sina".equals(type)) {
            boolean temp = this.isFirstCreateRoom();
            if (!temp) {
                this.restoreShareSelections();
            }
            this.markFirstCreateRoomDone();
        } else if ("login_type_wx".equals(type)) {
            if (!this.isFirstCreateRoom()) {
                this.restoreShareSelections();
            }
            this.markFirstCreateRoomDone();
        } else if ("login_type_qq".equals(type)) {
            if (!this.isFirstCreateRoom()) {
                this.restoreShareSelections();
            }
            this.markFirstCreateRoomDone();
        }

        // The first audio live shows the agreement notice with a clickable link; later lives keep
        // its space (INVISIBLE rather than GONE) but make the text unclickable.
        final boolean isFirstLive = this.preLiveModel.isAudioFirstLive();
        if (isFirstLive) {
            this.agreementLayout.setVisibility(View.VISIBLE);
            this.agreementText.setOnClickListener(this);
        } else {
            this.agreementLayout.setVisibility(View.INVISIBLE);
            this.agreementText.setClickable(false);
        }

        this.registerShareListeners();

        this.copyLiveModel(model);

        // The presenter answers through RoomCreateCallback: onPredictionSelected may replace the
        // room name, and onAudioTypeSelected stores the type title model.
        this.roomPresenter = new CreateRoomPresenter(this);
        this.roomPresenter.requestPrediction();
        this.roomPresenter.requestAudioTypeTitles();
    }

    /**
     * Copies only the id, address, slot, link and auth fields; the creator, name, city and publish
     * state are filled later by startLive and shareNextPlatform. The start button is enabled only
     * after this copy.
     */
    private void copyLiveModel(LiveModel model) {
        this.liveModel.id = model.id;
        this.liveModel.share_addr = model.share_addr;
        this.liveModel.stream_addr = model.stream_addr;
        this.liveModel.publish_addr = model.publish_addr;
        this.liveModel.optimal = model.optimal;
        this.liveModel.slot = model.slot;
        this.liveModel.room_id = model.room_id;
        this.liveModel.link = model.link;
        this.liveModel.ptype = model.ptype;
        this.liveModel.landscape = model.landscape;
        this.liveModel.link_info = model.link_info;
        this.liveModel.liveauth = model.liveauth;

        this.enableStartButton();
    }

    /**
     * Each flag is read from its own key, defaulting to false, and applied with tips off; the
     * setters write the same value back, so the stored preferences end up unchanged.
     */
    private void restoreShareSelections() {
        this.sinaSelected = PreferenceManager.getInstance().getBoolean("sinaweibo_selected", false);
        this.setSinaSelected(this.sinaSelected, false);
        this.wechatSelected = PreferenceManager.getInstance().getBoolean("wechat_selected", false);
        this.setWechatSelected(this.wechatSelected, false);
        this.friendCircleSelected = PreferenceManager.getInstance().getBoolean("friendcircle_selected", false);
        this.setFriendCircleSelected(this.friendCircleSelected, false);
        this.qqSelected = PreferenceManager.getInstance().getBoolean("qq_selected", false);
        this.setQqSelected(this.qqSelected, false);
        this.qqZoneSelected = PreferenceManager.getInstance().getBoolean("qqzone_selected", false);
        this.setQqZoneSelected(this.qqZoneSelected, false);
    }

    /**
     * Defaults to true, so a device with no saved value counts as creating its first room.
     */
    private boolean isFirstCreateRoom() {
        return PreferenceManager.getInstance().getBoolean("first_create_room", true);
    }

    private void markFirstCreateRoomDone() {
        PreferenceManager.getInstance().putBoolean("first_create_room", false);
        PreferenceManager.getInstance().commit();
    }

    /**
     * Channel 50000 carries WeChat friends and Moments results, 50001 Weibo, 50002 QQ and 50003
     * QZone, all dispatched by shareCallback. The EventBus registration delivers LocationHolder
     * events to onEventMainThread, and the isRegistered guard stops a second call from registering
     * twice.
     */
    private void registerShareListeners() {
        MessageDispatcher.getInstance().register(50000, this.shareWeixinHandler);
        MessageDispatcher.getInstance().register(50001, this.shareWeiboHandler);
        MessageDispatcher.getInstance().register(50002, this.shareQqHandler);
        MessageDispatcher.getInstance().register(50003, this.shareQZoneHandler);
        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);
        }
    }

    /**
     * Undoes registerShareListeners. It is reached from dismiss, cancel and onDetachedFromWindow,
     * so it can run more than once per dialog; the EventBus part checks registration first.
     */
    private void unregisterShareListeners() {
        MessageDispatcher.getInstance().unregister(50000, this.shareWeixinHandler);
        MessageDispatcher.getInstance().unregister(50001, this.shareWeiboHandler);
        MessageDispatcher.getInstance().unregister(50002, this.shareQqHandler);
        MessageDispatcher.getInstance().unregister(50003, this.shareQZoneHandler);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, so the window is taken down before the listeners are dropped.
        super.dismiss();

        this.releaseResources();
    }

    private void releaseResources() {
        this.unregisterShareListeners();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.releaseResources();
    }

    @Override
    public void cancel() {
        super.cancel();
        this.releaseResources();
    }

    /**
     * Back both closes the dialog and finishes the host activity, so leaving this screen ends the
     * whole create flow.
     */
    @Override
    public void onBackPressed() {
        this.closeAndFinish();
    }


    private void closeAndFinish() {

        this.dismissSafely();
        this.activity.finish();
    }

    /**
     * An empty field falls back to the host's nickname plus a fixed suffix, the same text the
     * keyboard listener sets as the hint; with no logged-in user only the suffix remains.
     */
    private String getRoomName() {
        return TextUtils.isEmpty(this.roomNameEdit.getText().toString()) ? this.getNickName() + "的电台" :
                this.roomNameEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Each click is wrapped: a join point for this call is built from the static part, bundled
        // with this dialog and the view into AudioCreateRoomDialogAroundClosure, and handed to
        // RoomVisitorAspect.aroundOnClick. onClickBody does the work when the advice proceeds.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
        ProceedingJoinPoint proceedingJoinPoint = new AudioCreateRoomDialogAroundClosure(new
                Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648);
        roomVisitorAspect.aroundOnClick(proceedingJoinPoint);
    }

    /**
     * Builds the static part once, describing onClick as a public method that takes a View named v
     * and returns void.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AudioCreateRoomDialog.java", AudioCreateRoomDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.host.prelive.AudioCreateRoomDialog", "android.view.View", "v", "",
                "void"), 989);
    }

    // Actual click handling, invoked through the aspect's around advice.
    final static void onClickBody(AudioCreateRoomDialog audioCreateRoomDialog, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.topic_position:
                audioCreateRoomDialog.onTopicPositionClick();
                break;
            case R.id.secret_select:
                // Only switching private mode on checks the one-time flag: on the first such
                // switch on this device an explanatory dialog appears and the flag is saved as
                // false, so later switches show nothing. isSecret then flips, and
                // updateSecretState hides or shows the share icons.
                if (!audioCreateRoomDialog.isSecret) {
                    boolean flag = PreferenceManager.getInstance().getBoolean("PRE_LIVE_FIRST_SECRET", true);
                    if (flag) {
                        TipDialogs.showTitledTipOptionalHeader(audioCreateRoomDialog.getContext()
                                , ResourceUtils.getString(R.string.tip), true, ResourceUtils.getString(R.string
                                .start_live_secret_tip), ResourceUtils.getString(R.string.i_know), new
                                InkeDialogOneButton.OnConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        PreferenceManager.getInstance().putBoolean("PRE_LIVE_FIRST_SECRET", false);
                        PreferenceManager.getInstance().flush();
                    }
                }
                audioCreateRoomDialog.isSecret = !audioCreateRoomDialog.isSecret;
                audioCreateRoomDialog.updateSecretState(audioCreateRoomDialog.isSecret);
                break;
            // Close sends the same live-start tracking as the start button, but with 1 where start
            // passes 0, then dismisses and finishes the activity.
            case R.id.img_close:
                KeyboardUtils.hideKeyboard(audioCreateRoomDialog.activity, audioCreateRoomDialog
                        .rootView.getWindowToken());
                LiveTrackReporter.sendLiveStart(audioCreateRoomDialog.liveModel.id, audioCreateRoomDialog
                        .from, audioCreateRoomDialog.getTitleType(), audioCreateRoomDialog
                        .getLocationStatus(), audioCreateRoomDialog.getShareStatus(),
                        audioCreateRoomDialog.getSecretStatus(), 1, "radio");
                audioCreateRoomDialog.closeAndFinish();
                break;
            case R.id.img_sinaweibo:
                audioCreateRoomDialog.setSinaSelected(!audioCreateRoomDialog.sinaSelected, true);
                break;
            // WeChat, Moments, QQ and QZone exclude one another: selecting any of them silently
            // clears the other three, while Weibo is independent. Example: with QQ selected,
            // tapping Moments selects Moments and clears QQ, WeChat and QZone, leaving Weibo as it
            // was.
            case R.id.img_friendcircle:
                audioCreateRoomDialog.setFriendCircleSelected(!audioCreateRoomDialog.friendCircleSelected, true);
                if (audioCreateRoomDialog.friendCircleSelected) {
                    audioCreateRoomDialog.setWechatSelected(false, false);
                }
                if (audioCreateRoomDialog.friendCircleSelected) {
                    audioCreateRoomDialog.setQqZoneSelected(false, false);
                    audioCreateRoomDialog.setQqSelected(false, false);
                }
                break;
            case R.id.img_wechat:
                audioCreateRoomDialog.setWechatSelected(!audioCreateRoomDialog.wechatSelected, true);
                if (audioCreateRoomDialog.wechatSelected) {
                    audioCreateRoomDialog.setFriendCircleSelected(false, false);
                }
                if (audioCreateRoomDialog.wechatSelected) {
                    audioCreateRoomDialog.setQqZoneSelected(false, false);
                    audioCreateRoomDialog.setQqSelected(false, false);
                }
                break;
            case R.id.img_qq:
                audioCreateRoomDialog.setQqSelected(!audioCreateRoomDialog.qqSelected, true);
                if (audioCreateRoomDialog.qqSelected) {
                    audioCreateRoomDialog.setQqZoneSelected(false, false);
                }
                if (audioCreateRoomDialog.qqSelected) {
                    audioCreateRoomDialog.setWechatSelected(false, false);
                    audioCreateRoomDialog.setFriendCircleSelected(false, false);
                }
                break;
            case R.id.img_qqzone:
                audioCreateRoomDialog.setQqZoneSelected(!audioCreateRoomDialog.qqZoneSelected, true);
                if (audioCreateRoomDialog.qqZoneSelected) {
                    audioCreateRoomDialog.setQqSelected(false, false);
                }
                if (audioCreateRoomDialog.qqZoneSelected) {
                    audioCreateRoomDialog.setWechatSelected(false, false);
                    audioCreateRoomDialog.setFriendCircleSelected(false, false);
                }
                break;
            // Order matters: the keyboard is hidden and the window adapted first, and tracking
            // captures the title, location, share and secret states before onStartLiveClick clears
            // any share flag. The first-live flag is cleared last.
            case R.id.btn_start_live:
                KeyboardUtils.hideKeyboard(audioCreateRoomDialog.activity, audioCreateRoomDialog
                        .rootView.getWindowToken());
                if (RoomHelper.needAdaptWindow(audioCreateRoomDialog.activity)) {
                    RoomHelper.adaptWindow(audioCreateRoomDialog.getWindow());
                }
                LiveTrackReporter.sendLiveStart(audioCreateRoomDialog.liveModel.id, audioCreateRoomDialog
                        .from, audioCreateRoomDialog.getTitleType(), audioCreateRoomDialog
                        .getLocationStatus(), audioCreateRoomDialog.getShareStatus(),
                        audioCreateRoomDialog.getSecretStatus(), 0, "radio");
                audioCreateRoomDialog.onStartLiveClick();
                audioCreateRoomDialog.preLiveModel.clearAudioFirstLive();
                break;
            case R.id.edit_roomname:
                // Only when the field is empty, a delete key-down event flagged as coming from the
                // soft keyboard is sent to it.
                if (TextUtils.isEmpty(audioCreateRoomDialog.roomNameEdit.getText().toString())) {
                    final KeyEvent DEL = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    audioCreateRoomDialog.roomNameEdit.dispatchKeyEvent(DEL);
                }
                break;
            case R.id.text_agreement:
                KeyboardUtils.hideKeyboard(audioCreateRoomDialog.activity,
                        audioCreateRoomDialog.rootView.getWindowToken());
                // Opening is gated by ClickUtils.isFastDoubleClick with a 1000 ms window on this
                // view; the tips model is built from the start_broadcast key and the two string
                // resources held in fields.
                if (!ClickUtils.isFastDoubleClick(1000L, v)) {
                    TipsModel model = ShareUtils.getTipsModel("start_broadcast",
                            audioCreateRoomDialog.contentStringRes, audioCreateRoomDialog
                                    .typeStringRes);
                    audioCreateRoomDialog.showAgreementDialog(model.getContent(),
                            audioCreateRoomDialog.from);
                }
                break;
            default:
                break;
        }
    }

    /**
     * PopupWindow dismissal restores the views that may have been hidden and unsubscribes any
     * subscription still active, then clears the reference.
     */
    @Override
    public void onDismiss() {
        this.restoreViews();
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    /**
     * Brings back the start area, share row, room name and title bar; the agreement notice returns
     * only while the first-live flag is still set, and an empty name gets its cursor at 0.
     */
    private void restoreViews() {
        this.startLiveContainer.setVisibility(View.VISIBLE);
        this.sharePlatContainer.setVisibility(View.VISIBLE);
        if (this.preLiveModel.isAudioFirstLive()) {
            this.agreementLayout.setVisibility(View.VISIBLE);
        }
        this.roomNameEdit.setVisibility(View.VISIBLE);
        int length = this.roomNameEdit.getText().length();
        if (length == 0) {
            this.roomNameEdit.setSelection(length);
        }
        this.titleBarView.setVisibility(View.VISIBLE);
    }

    private String getNickName() {
        String nickname = "";
        final UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel != null) {
            nickname = userModel.nick;
        }
        return nickname;
    }

    /**
     * EventBus delivers LocationHolder posts here on the main thread while this dialog is
     * registered. The city is read from GeoLocation, not from the event; the text is opaque white
     * when the host's switch is on and half-transparent white (alpha 0x80) when it is off.
     */
    public void onEventMainThread(LocationHolder holder) {
        if (this.positionImage != null) {
            this.positionText.setText(GeoLocation.getInstance().city);
            String hex = "#80FFFFFF";
            if (this.locationEnabled) {
                hex = "#FFFFFFFF";
            }
            this.positionText.setTextColor(Color.parseColor(hex));
            this.positionImage.setSelected(this.locationEnabled);
        }
    }

    /**
     * Classifies the trimmed title for tracking: 0 when empty, and 2 when splitString gives three
     * or more parts, meaning at least two '#' marks ("#pop# hits" gives "", "pop", " hits"). Any
     * other title is 1 if StringUtils.isEmpty also reports it non-empty.
     */
    private int getTitleType() {
        int type = 0;
        String title = this.roomNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            if (splitString(title, "#").length >= 3) {
                type = 2;
            } else {
                if (!StringUtils.isEmpty(title)) {
                    type = 1;
                }
            }

        }
        return type;
    }

    private int getLocationStatus() {
        int status = 0;
        if (this.locationPermitted && this.locationEnabled) {
            status = 1;
        }
        return status;
    }

    /**
     * Gives 1 if any of the five share flags is set; both tracking calls read it before sharing
     * starts clearing flags, so it reflects the host's choices.
     */
    private int getShareStatus() {
        int status = 0;
        if (this.sinaSelected || this.wechatSelected || this.qqSelected || this.qqZoneSelected
                || this.friendCircleSelected) {
            status = 1;
        }
        return status;
    }

    private int getSecretStatus() {
        int status = 0;
        if (this.isSecret) {
            status = 1;
        }
        return status;
    }

    /**
     * Called from resumeStart: if permission was missing before and the check now passes, for
     * example after the settings screen opened by onTopicPositionClick, the flag is set and
     * locating starts at once.
     */
    private void refreshLocationPermission() {
        if (!this.locationPermitted && this.hasLocationPermission()) {
            this.locationPermitted = true;
            this.startLocating();
        }
    }

    /**
     * Runs once from the constructor: it records the permission, fills the position row, and shows
     * a tip when permission is missing. It does not start locating; a tap or
     * refreshLocationPermission does that.
     */
    private void initLocation() {
        this.locationPermitted = this.hasLocationPermission();
        this.updateLocationView();
        this.showLocateTip();
    }

    /**
     * There are three cases. Without permission, the system settings open and nothing else
     * changes. With location on, a confirm dialog lets the host turn it off, which replaces and
     * dims the city text and resets GeoLocation. With location off, it is switched back on and an
     * immediate fix is requested.
     */
    private void onTopicPositionClick() {
        if (!this.locationPermitted) {
            if (this.activity != null) {
                PermissionHelper.openPermissionSettings(this.activity);
            }
            return;
        }
        if (this.locationEnabled) {
            TipDialogs.createTwoButtonDialog(getContext(), ResourceUtils.getString(R.string.tip),
                    ResourceUtils.getString(R.string.start_live_location_tip), ResourceUtils.getString(R.string
                            .global_cancel), ResourceUtils.getString(R.string.start_live_close_location),
                    new InkeDialogTwoButton.ButtonListener() {
                        @Override
                        public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                            // The flag is cleared first, so the color check below picks the dimmed
                            // value and the icon ends unselected.
                            AudioCreateRoomDialog.this.locationEnabled = false;
                            AudioCreateRoomDialog.this.positionText.setText(ResourceUtils.getString(R.string
                                    .live_locate_tip));
                            String hex = "#80FFFFFF";
                            if (AudioCreateRoomDialog.this.locationEnabled) {
                                hex = "#FFFFFFFF";
                            }

                            AudioCreateRoomDialog.this.positionText.setTextColor(Color.parseColor(hex));

                            AudioCreateRoomDialog.this.positionImage.setSelected(
                                    AudioCreateRoomDialog.this.locationEnabled);
                            GeoLocation.getInstance().reset();
                            dialog.dismiss();
                        }
                    });
            return;
        }
        this.locationEnabled = true;
        this.startLocating();
    }

    @SuppressLint(value = {"ResourceAsColor"})
    private void updateLocationView() {
        // With permission the icon starts selected but is deselected again when GeoLocation has no
        // city yet; without permission the prompt text takes the city's place.
        if (this.locationPermitted) {
            this.positionImage.setSelected(true);
            this.positionText.setText(GeoLocation.getInstance().city);
            if (TextHelper.isEmpty(GeoLocation.getInstance().city)) {
                this.positionImage.setSelected(false);
            }
        } else {
            this.positionImage.setSelected(false);
            this.positionText.setText(ResourceUtils.getString(R.string.live_locate_tip));
        }
    }

    /**
     * Every share setter stores its flag, persists it under its key and syncs the icon. Weibo
     * alone shows a tip when turned both on and off; the others show one only when selected.
     * Internal calls pass false, so cascaded deselections stay silent.
     */
    private void setSinaSelected(boolean flag, boolean isTip) {
        this.sinaSelected = flag;
        PreferenceManager.getInstance().putBoolean("sinaweibo_selected", this.sinaSelected);
        PreferenceManager.getInstance().commit();
        this.sinaImage.setSelected(flag);
        if (isTip) {
            this.showTipAt(this.sinaImage, flag ? ResourceUtils.getString(R.string.live_shareto_sina_open)
                    : ResourceUtils.getString(R.string.live_shareto_sina_close));
        }
    }

    @Override
    public void onPredictionSelected(CreateRoomPredictionModel model) {
        // A predicted title overwrites whatever the host has typed, but only when it is non-empty;
        // a null model is ignored.
        if (model != null && !TextHelper.isEmpty(model.preview_title)) {
            this.roomNameEdit.setText(model.preview_title);
        }
    }

    @Override
    public void onAudioTypeSelected(ReqAudioTypeIntoduceTitleModel model) {
        this.audioTypeTitleModel = model;
    }

    /**
     * Switching private mode on fades out and deselects all five share icons, which also saves
     * false for each one. Switching it off only fades them back in, so no earlier selection comes
     * back.
     */
    private void updateSecretState(boolean flag) {
        this.secretImage.setSelected(flag);
        this.secretText.setTextColor(Color.parseColor(flag ? "#FFFFFFFF" : "#80FFFFFF"));
        int stringRes = R.string.start_live_open_secret;
        if (flag) {
            stringRes = R.string.secret_switch;
        }

        this.secretText.setText(ResourceUtils.getString(stringRes));
        if (flag) {
            this.hideView(this.sinaImage);
            this.hideView(this.friendCircleImage);
            this.hideView(this.wechatImage);
            this.hideView(this.qqImage);
            this.hideView(this.qqZoneImage);
            this.setSinaSelected(false, false);
            this.setWechatSelected(false, false);
            this.setFriendCircleSelected(false, false);
            this.setQqZoneSelected(false, false);
            this.setQqSelected(false, false);

        } else {
            this.showView(this.sinaImage);
            this.showView(this.friendCircleImage);
            this.showView(this.wechatImage);
            this.showView(this.qqImage);
            this.showView(this.qqZoneImage);
        }

    }


    private void setWechatSelected(boolean flag, boolean isTip) {
        this.wechatSelected = flag;
        PreferenceManager.getInstance().putBoolean("wechat_selected", this.wechatSelected);
        PreferenceManager.getInstance().commit();
        this.wechatImage.setSelected(flag);
        if (flag && isTip) {
            this.showTipAt(this.wechatImage, ResourceUtils.getString(R.string
                    .live_shareto_weixin_when_start));
        }

    }

    private void setFriendCircleSelected(boolean flag, boolean isTip) {
        this.friendCircleSelected = flag;
        PreferenceManager.getInstance().putBoolean("friendcircle_selected", this.friendCircleSelected);
        PreferenceManager.getInstance().commit();
        this.friendCircleImage.setSelected(flag);
        if (isTip && flag) {
            this.showTipAt(this.friendCircleImage, ResourceUtils.getString(R.string
                    .live_shareto_wx_when_start));
        }
    }

    private void setQqSelected(boolean flag, boolean tip) {
        this.qqSelected = flag;
        PreferenceManager.getInstance().putBoolean("qq_selected", this.qqSelected);
        PreferenceManager.getInstance().commit();
        this.qqImage.setSelected(flag);
        if (tip && flag) {
            this.showTipAt(this.qqImage, ResourceUtils.getString(R.string.live_shareto_qq_open));
        }
    }

    private void setQqZoneSelected(boolean flag, boolean tip) {
        this.qqZoneSelected = flag;
        PreferenceManager.getInstance().putBoolean("qqzone_selected", this.qqZoneSelected);
        PreferenceManager.getInstance().commit();
        this.qqZoneImage.setSelected(flag);
        if (tip && flag) {
            this.showTipAt(this.qqZoneImage, ResourceUtils.getString(R.string.live_shareto_qqzone_open));
        }
    }


    /**
     * Closes any tip still open before showing the next, so at most one tip popup from this dialog
     * is visible.
     */
    private void showTipAt(View anchor, String msg) {
        if (this.tipPopup != null && this.tipPopup.isShowing()) {
            this.tipPopup.dismiss();
        }
        this.tipPopup = TipDialogs.showTipPopUp(this.activity, anchor, msg, true, TipPopup.DEFAULT_TYPE);
    }

    /**
     * Closing cancels the agreement dialog and leaves the first-live flag set; confirming clears
     * it, so neither restoreViews nor a later dialog shows the notice again.
     */
    private void showAgreementDialog(String title, final String from) {
        AgreementDialog.show(this.activity, new AgreementDialog.OnAgreementClickListener() {
            @Override
            public void onClose(AgreementDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onConfirm(AgreementDialog dialog) {
                AudioCreateRoomDialog.this.preLiveModel.clearAudioFirstLive();
                dialog.dismiss();

            }
        });
    }

    private void disableStartButton() {
        this.startLiveButton.setEnabled(false);
        this.startLiveButton.setText(ResourceUtils.getString(R.string.live_preparing));
    }

    private void enableStartButton() {
        this.startLiveButton.setEnabled(true);
        this.startLiveButton.setText(ResourceUtils.getString(R.string.live_start));
    }

    /**
     * startClicked is set first so resumeStart knows the host asked to start. Private mode skips
     * sharing. Otherwise each selected platform is queued: with Weibo and QQ selected the queue is
     * [sinaweibo, qq], Weibo is shared now, and QQ follows when Weibo's completion message
     * arrives. With nothing selected the live starts at once.
     */
    private void onStartLiveClick() {
        this.startClicked = true;
        this.shareEvents.clear();
        if (this.isSecret) {
            this.startLive();
        } else {
            if (this.sinaSelected) {
                this.shareEvents.add("share_event_sinaweibo");
            }
            if (this.wechatSelected) {
                this.shareEvents.add("share_event_wx");
            }
            if (this.friendCircleSelected) {
                this.shareEvents.add("share_event_friendcircle");
            }
            if (this.qqSelected) {
                this.shareEvents.add("share_event_qq");
            }
            if (this.qqZoneSelected) {
                this.shareEvents.add("share_event_qqzone");
            }
            for (String shareEvent : this.shareEvents) {
            }
            if (CollectionUtils.isEmpty(this.shareEvents)) {
                this.startLive();
            } else {
                this.shareNextPlatform();
            }
        }
    }

    // Shares to the next selected platform; share results trigger the following one.
    private void shareNextPlatform() {
        // Does nothing once the dialog is destroyed or the queue is empty. Each call handles
        // exactly one queued event.
        if (!ClickUtils.isDestroyed(this)) {
            UserModel userModel = UserManager.getInstance().getCurrentUser();
            if (!CollectionUtils.isEmpty(this.shareEvents)) {
                // The event leaves the queue before the user checks, so with no logged-in user and
                // no creator on the live model it is dropped and nothing is shared.
                String shareEvent = this.shareEvents.remove(0);
                if (userModel == null) {
                    if (this.liveModel == null || this.liveModel.creator == null) {
                        return;
                    }
                    userModel = this.liveModel.creator;
                }
                // Each branch launches the share with shareCallback, tracks the action with the
                // creator id and resolved role, then clears that platform's flag and icon in
                // memory only, keeping the saved preference.
                if (this.activity != null && this.liveModel != null) {
                    if (this.liveModel.creator == null) {
                        this.liveModel.creator = userModel;
                    }
                    if (shareEvent.equals("share_event_sinaweibo")) {
                        ShareLauncher.shareToWeibo(this.activity, this.liveModel, "start", this.shareCallback,
                                ShareClients.getGlobalShareClient(),
                                ManagerProvider.getAdminManager().isAdmin());
                        ShareTracker.trackShareAction("radio", "start", this.liveModel.id,
                                this.liveModel.creator == null ? "" : String.valueOf(this.liveModel.creator.id),
                                ShareTracker.resolveRole(this.liveModel, ManagerProvider.getAdminManager().isAdmin()),
                                "weibo", "0");
                        this.sinaSelected = false;
                        this.sinaImage.setSelected(false);
                    } else if (shareEvent.equals("share_event_wx")) {
                        // shareTo is set before launching because WeChat friends and timeline
                        // both report on channel 50000. shareWeixinHandler reads it back to tell
                        // them apart.
                        WxShareHelper.getInstance(getContext()).shareTo = 0;
                        ShareLauncher.shareToWechat(this.activity, this.liveModel, "start", this.shareCallback,
                                ShareClients.getGlobalShareClient(),
                                ManagerProvider.getAdminManager().isAdmin());
                        ShareTracker.trackShareAction("radio", "start", this.liveModel.id,
                                this.liveModel.creator == null ? "" : String.valueOf(this.liveModel.creator.id),
                                ShareTracker.resolveRole(this.liveModel, ManagerProvider.getAdminManager().isAdmin()),
                                "weixin", "0");
                        this.wechatSelected = false;
                        this.wechatImage.setSelected(false);
                    } else if (shareEvent.equals("share_event_friendcircle")) {
                        // Moments sets the same helper field to 1, which shareWeixinHandler reads
                        // as the timeline platform, because both report on channel 50000.
                        WxShareHelper.getInstance(getContext()).shareTo = 1;
                        ShareLauncher.shareToMoments(this.activity, this.liveModel, "start", this.shareCallback,
                                ShareClients.getGlobalShareClient(),
                                ManagerProvider.getAdminManager().isAdmin());
                        ShareTracker.trackShareAction("radio", "start", this.liveModel.id,
                                this.liveModel.creator == null ? "" : String.valueOf(this.liveModel.creator.id),
                                ShareTracker.resolveRole(this.liveModel, ManagerProvider.getAdminManager().isAdmin()),
                                "weixin_zone", "0");
                        this.friendCircleSelected = false;
                        this.friendCircleImage.setSelected(false);
                    } else if (shareEvent.equals("share_event_qq")) {
                        ShareLauncher.shareToQq(this.activity, this.liveModel, "start", this.shareCallback,
                                ShareClients.getGlobalShareClient(),
                                ManagerProvider.getAdminManager().isAdmin());
                        ShareTracker.trackShareAction("radio", "start", this.liveModel.id,
                                this.liveModel.creator == null ? "" : String.valueOf(this.liveModel.creator.id),
                                ShareTracker.resolveRole(this.liveModel, ManagerProvider.getAdminManager().isAdmin()),
                                "qq", "0");
                        this.qqSelected = false;
                        this.qqImage.setSelected(false);
                    } else if (shareEvent.equals("share_event_qqzone")) {
                        ShareLauncher.shareToQzone(this.activity, this.liveModel, "start", this.shareCallback,
                                ShareClients.getGlobalShareClient(),
                                ManagerProvider.getAdminManager().isAdmin());
                        ShareTracker.trackShareAction("radio", "start", this.liveModel.id,
                                this.liveModel.creator == null ? "" : String.valueOf(this.liveModel.creator.id),
                                ShareTracker.resolveRole(this.liveModel, ManagerProvider.getAdminManager().isAdmin()),
                                "qq_zone", "0");
                        this.qqZoneSelected = false;
                        this.qqZoneImage.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Runs at most once per dialog: it proceeds only while the activity has no room fragment and
     * liveStarted is false, and sets liveStarted right away. Being synchronized makes that check
     * and set atomic across threads.
     */
    private synchronized void startLive() {
        if (this.activity.roomFragment == null && !this.liveStarted) {
            Bundle bundle = null;
            this.liveStarted = true;
            this.liveModel.creator = UserManager.getInstance().getCurrentUser();
            bundle = new Bundle();
            this.liveModel.name = this.getRoomName();
            if (this.audioType == 1) {
                PreferenceManager.getInstance().putBoolean("first_audiopal", true);
                this.liveModel.sub_live_type = "audiopal";
            }
            // The city is taken from GeoLocation as it stands; the host's location choice travels
            // separately as POSITION_SWITCH in the bundle.
            this.liveModel.city = GeoLocation.getInstance().city;
            // 0 publishes the room as private and 1 as public.
            this.liveModel.pub_stat = this.isSecret ? 0 : 1;
            // ShareParams carries the host label, room name, avatar path and share address to the
            // room fragment under the share_params key.
            ShareParams params = new ShareParams();
            params.hostName = ResourceUtils.getString(R.string.global_me);
            params.liveName = this.getRoomName();
            if (UserManager.getInstance().getCurrentUser() != null) {
                params.captureImgPath = UserManager.getInstance().getCurrentUser().getPortrait();
            }
            params.shareAddr = this.liveModel.share_addr;
            bundle.putSerializable("share_params", params);
            bundle.putParcelable("LIVE_MODEL", new LiveParcelableParam(this.liveModel));

            bundle.putBoolean("POSITION_SWITCH", this.locationPermitted && this.locationEnabled);
            try {
                // The fragment is shown and the dialog dismissed only when RoomManager reports no
                // current room; otherwise nothing happens, and liveStarted stays true, so later
                // calls stop at the guard. Exceptions are printed and swallowed.
                if (!RoomManager.ins().isInRoom) {
                    this.activity.showRoomFragment(bundle);
                    this.dismissSafely();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Public entry point: re-checks location permission, then starts the live only if the host
     * already pressed start and every queued share has been launched; before a start press it only
     * refreshes permission.
     */
    public void resumeStart() {
        this.refreshLocationPermission();
        if (this.startClicked && CollectionUtils.isEmpty(this.shareEvents)) {
            this.startLive();
        }
    }

    /**
     * The dialog's context wraps the activity, so the base context is what gets checked.
     * A finishing or destroyed activity also dismisses, so the window is not left attached.
     */
    public AudioCreateRoomDialog dismissSafely() {
        if (isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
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

    //动画
    public void showView(View view) {
        AnimatorSet anim = new AnimatorSet();
        ObjectAnimator hideanim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim.play(hideanim);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300).start();
        view.setClickable(true);
    }

    /**
     * Clickability is removed at once, so a fading icon cannot be tapped; the view stays VISIBLE
     * with alpha 0.
     */
    public void hideView(View view) {
        AnimatorSet anim = new AnimatorSet();
        ObjectAnimator hideanim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim.play(hideanim);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300).start();
        view.setClickable(false);
    }

    /**
     * Sends the platform's result together with the current user id; without a live model the live
     * id is sent as an empty string.
     */
    public void reportShareResult(String platform, String status, String errmsg) {
        if (this.liveModel == null) {
            ShareTracker.trackShareResult(status, errmsg, "",
                    String.valueOf(UserManager.getInstance().getUid()), platform);
        } else {
            ShareTracker.trackShareResult(status, errmsg, this.liveModel.id,
                    String.valueOf(UserManager.getInstance().getUid()), platform);
        }
    }

    // Moves the agreement notice above the soft keyboard while it is shown.
    private void _setupKeyboardListener(final View parentLayout) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard is inferred from the gap between the root view's height and the
                // bottom of the visible frame: a 2340-pixel root with the visible bottom at 1500
                // gives 840, above the 200-pixel threshold, so the keyboard counts as shown.
                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentLayout.getRootView().getHeight();
                int keyboardHeight = screenHeight - r.bottom;
                if (keyboardHeight > 200) {
                    // Only the change from hidden to shown moves the notice; while the field is
                    // empty, the hint is refreshed on every pass.
                    if (!AudioCreateRoomDialog.this.keyboardShown) {
                        AudioCreateRoomDialog.this.adjustAgreementLayout(true, keyboardHeight);
                        AudioCreateRoomDialog.this.showShareViews(false);
                    }
                    String text = AudioCreateRoomDialog.this.roomNameEdit.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        AudioCreateRoomDialog.this.roomNameEdit.setHint("");
                        AudioCreateRoomDialog.this.roomNameEdit.setHint(AudioCreateRoomDialog.this.getNickName()
                                + "的电台");
                    }
                    AudioCreateRoomDialog.this.keyboardShown = true;
                } else {
                    // When the keyboard hides, the share views return only outside private mode.
                    // Of the two setHint calls, the second wins, so the nickname-based text is the
                    // hint that stays.
                    if (AudioCreateRoomDialog.this.keyboardShown) {
                        AudioCreateRoomDialog.this.adjustAgreementLayout(false, keyboardHeight);
                        AudioCreateRoomDialog.this.showShareViews(!AudioCreateRoomDialog.this.isSecret);
                    }
                    String text = AudioCreateRoomDialog.this.roomNameEdit.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        AudioCreateRoomDialog.this.roomNameEdit.setHint(R.string.live_input_rooname);
                        AudioCreateRoomDialog.this.roomNameEdit.setHint(AudioCreateRoomDialog.this.getNickName()
                                + "的电台");
                    }
                    AudioCreateRoomDialog.this.keyboardShown = false;
                }
            }
        });
    }

    private void showShareViews(boolean isShow) {
    }

    /**
     * Layout params are fetched once and reused. With the keyboard up, the bottom margin is the
     * keyboard height minus the dimens_dip_32 resource, and the dimens_dip_235 resource is used
     * instead of a height of 0; an 840-pixel keyboard with that resource at 96 pixels gives 744.
     * With it down, the margin goes back to dimens_dip_20.
     */
    private void adjustAgreementLayout(boolean show, int keyboardHeight) {
        if (this.agreementLayoutParams == null) {
            this.agreementLayoutParams = (RelativeLayout.LayoutParams) this.agreementLayout.getLayoutParams();
        }
        if (show) {
            int height = keyboardHeight == 0
                    ? (int) this.activity.getResources().getDimension(R.dimen.dimens_dip_235) : keyboardHeight;
            this.agreementLayoutParams.bottomMargin = height
                    - (int) this.activity.getResources().getDimension(R.dimen.dimens_dip_32);
        } else {
            this.agreementLayoutParams.bottomMargin =
                    (int) this.activity.getResources().getDimension(R.dimen.dimens_dip_20);
        }
        this.agreementLayout.setLayoutParams(this.agreementLayoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(this.activity, this.rootView.getWindowToken());
        return super.onTouchEvent(event);
    }

    /**
     * Replaces each newline with a space, so "late\nshow" becomes "late show"; empty or
     * newline-free input comes back unchanged.
     */
    private static String removeNewlines(String str) {
        String replaceStr = str;
        if (!StringUtils.isEmpty(str) && str.contains("\n")) {
            replaceStr = str.replaceAll("\n", " ");
        }
        return replaceStr;
    }

    /**
     * Splits on a literal separator, unlike String.split, which takes a regex and drops trailing
     * empty parts: "a#b#" gives "a", "b", "" (three parts). A null string or separator returns
     * null.
     */
    private static String[] splitString(String str, String splitsign) {
        if (str != null && splitsign != null) {
            ArrayList<String> parts = new ArrayList<>();
            while (true) {
                int index = str.indexOf(splitsign);
                if (index == -1) {
                    break;
                }
                parts.add(str.substring(0, index));
                str = str.substring(splitsign.length() + index);
            }
            parts.add(str);
            return parts.toArray(new String[0]);
        }
        return null;
    }

    protected void loadCreatorAvatar() {
        UserModel creator = UserManager.getInstance().getCurrentUser();
        if (creator != null) {
            ImageUrlBuilder.build(creator.getPortrait());
        }
    }

    /**
     * Posted to the view's queue so it runs after layout, when getLocationOnScreen gives the real
     * position; each call picks one of the two tip texts at random.
     */
    private void showLocateTip() {
        if (!this.locationPermitted) {
            this.positionView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    AudioCreateRoomDialog.this.positionView.getLocationOnScreen(location);
                    Random random = new Random();
                    String tip = ResourceUtils.getString(random.nextBoolean() ? R.string.start_live_locate_tip1
                            : R.string.start_live_locate_tip2);
                    TipDialogs.showTipPopUpAt(AudioCreateRoomDialog.this.activity,
                            AudioCreateRoomDialog.this.positionView, tip, false, 0,
                            R.layout.layout_room_locate_tip, location[0], location[1]);
                }
            });
        }
    }

    /**
     * Defaults to true. Custom ROMs use their own check; otherwise, when the feature flag enables
     * checks, permission counts as missing only if checkLocationOp returns non-zero for both 0 and
     * 1, so either one passing is enough.
     */
    private boolean hasLocationPermission() {
        boolean hasPermission = true;
        if (PermissionHelper.isCustomRom()) {
            hasPermission = PermissionHelper.hasRomLocationPermission();
        } else if (AndroidFeatures.PERMISSION_CHECK_ENABLED) {
            if (PermissionHelper.checkLocationOp(0) != 0 && PermissionHelper.checkLocationOp(1) != 0) {
                hasPermission = false;
            } else {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    /**
     * Shows the in-progress text, creates the AMap client if needed and asks for an immediate fix;
     * the color and icon follow whatever locationEnabled currently is.
     */
    private void startLocating() {
        this.positionText.setText(ResourceUtils.getString(R.string.start_live_location_ing));
        this.positionText.setTextColor(Color.parseColor(this.locationEnabled ? "#FFFFFFFF" : "#80FFFFFF"));
        this.positionImage.setSelected(this.locationEnabled);
        this.initLocationClient(true);
        this.requestLocation(true);
    }

    /**
     * The client is created once, with the application context; later calls keep the first
     * listener and ignore a different isCallUpdatePosition.
     */
    protected void initLocationClient(boolean isCallUpdatePosition) {
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(ResourceUtils.getContext().getApplicationContext());
            this.locationClient.setLocationListener(new LocationChangeListener(false, isCallUpdatePosition));
        }
    }

    /**
     * Uses the same permission branches as hasLocationPermission but chooses a source: AMap when
     * allowed, otherwise a GeoLocation reset. An exception from the op checks is printed, and no
     * request is made.
     */
    protected void requestLocation(boolean isNowLocation) {
        if (PermissionHelper.isCustomRom()) {
            if (PermissionHelper.hasRomLocationPermission()) {
                this.startAmapLocation(isNowLocation);
            } else {
                this.startGeoLocation(isNowLocation);
            }
        } else if (AndroidFeatures.PERMISSION_CHECK_ENABLED) {
            try {
                if (PermissionHelper.checkLocationOp(0) != 0 && PermissionHelper.checkLocationOp(1) != 0) {
                    this.startGeoLocation(isNowLocation);
                } else {
                    this.startAmapLocation(isNowLocation);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            this.startAmapLocation(isNowLocation);
        }
    }

    /**
     * Immediate mode asks the client for a single fix if it exists; otherwise, after a ten-minute
     * delay, repeated locating every ten minutes begins.
     */
    private void startAmapLocation(boolean isNowLocation) {
        if (isNowLocation) {
            if (this.locationClient != null) {
                LocationUtils.locateNow(this.locationClient);
            }
        } else {
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AudioCreateRoomDialog.this.locationClient != null) {
                        LocationUtils.locateWithInterval(AudioCreateRoomDialog.this.locationClient,
                                TimeUnit.MINUTES.toMillis(10L));
                    }
                }
            }, TimeUnit.MINUTES.toMillis(10L));
        }
    }

    /**
     * Without AMap, GeoLocation is only reset, either now or after the same ten-minute delay.
     */
    private void startGeoLocation(boolean isNowLocation) {
        if (isNowLocation) {
            GeoLocation.getInstance().reset();
        } else {
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GeoLocation.getInstance().reset();
                }
            }, TimeUnit.MINUTES.toMillis(10L));
        }
    }

    /**
     * QZone results on channel 50003: ids 1 (success), 2 (cancel) and 4 (error), as sent by
     * shareCallback, each move on to the next queued platform and then report; other ids are
     * ignored.
     */
    private MessageListener shareQZoneHandler = new MessageListener() {
        final String platform = "qqzone";

        @Override
        public void handleMessage(int handleid, int msgid, int arg1, Object obj) {
            switch (msgid) {
                case 1:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult("qq_zone", "0", " ");
                    break;
                case 2:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult("qq_zone", "-1", "分享取消");
                    break;
                case 4:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult("qq_zone", "-1", "分享失败-原因未知");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same pattern as the QZone handler, on channel 50002 and reported as qq.
     */
    private MessageListener shareQqHandler = new MessageListener() {
        final String platform = "qq";

        @Override
        public void handleMessage(int handleid, int msgid, int arg1, Object obj) {
            switch (msgid) {
                case 1:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult("qq", "0", " ");
                    break;
                case 2:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult("qq", "-1", "分享取消");
                    break;
                case 4:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult("qq", "-1", "分享失败-原因未知");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * On channel 50001 reporting and moving on are separate: ids 1, 2 and 4 only report a result,
     * while id 5, which handleComplete sends for SINA, only moves on to the next platform.
     */
    private MessageListener shareWeiboHandler = new MessageListener() {
        @Override
        public void handleMessage(int handleid, int msgid, int arg1, Object obj) {
            switch (msgid) {
                case 1:
                    AudioCreateRoomDialog.this.reportShareResult("weibo", "0", " ");
                    break;
                case 2:
                    AudioCreateRoomDialog.this.reportShareResult("weibo", "-1", "分享取消");
                    break;
                case 4:
                    AudioCreateRoomDialog.this.reportShareResult("weibo", "-1", "分享失败-原因未知");
                    break;
                case 5:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Friends and Moments share channel 50000, so the platform comes from WxShareHelper.shareTo as
     * set by shareNextPlatform: 1 means the timeline and anything else means friends. Ids 1 to 4
     * move the queue on and report as weixin or weixin_zone, and id 3 carries an authorization
     * failure.
     */
    private MessageListener shareWeixinHandler = new MessageListener() {
        @Override
        public void handleMessage(int handleid, int msgid, int arg1, Object obj) {
            String platform = "wechat_friends";
            switch (WxShareHelper.getInstance(AudioCreateRoomDialog.this.activity).shareTo) {
                case 0:
                    platform = "wechat_friends";
                    break;
                case 1:
                    platform = "wechat_timeline";
                    break;
                default:
                    platform = "wechat_friends";
                    break;
            }
            boolean isShareWechat = platform.equals("wechat_friends") ? true : false;
            switch (msgid) {
                case 1:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult(isShareWechat ? "weixin" : "weixin_zone", "0", " ");
                    break;
                case 2:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult(isShareWechat ? "weixin" : "weixin_zone", "-1",
                            "分享取消");
                    break;
                case 3:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult(isShareWechat ? "weixin" : "weixin_zone", "-1",
                            "分享授权失败");
                    break;
                case 4:
                    AudioCreateRoomDialog.this.shareNextPlatform();
                    AudioCreateRoomDialog.this.reportShareResult(isShareWechat ? "weixin" : "weixin_zone", "-1",
                            "分享失败-原因未知");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns ShareListener result codes into dispatcher messages: 200 complete, 201 cancel, 202
     * error, and other codes are dropped. Those messages reach the channel handlers above, which
     * drive shareNextPlatform.
     */
    public ShareListener.ShareCallback shareCallback = new ShareListener.ShareCallback() {

        @Override
        public void onStart(ShareTarget shareTarget) {

        }

        @Override
        protected void onComplete(ShareTarget shareTarget, int code, Throwable error) {
            switch (code) {
                case 200:
                    handleComplete(shareTarget, code);
                    break;
                case 201:
                    handleCancel(shareTarget);
                    break;
                case 202:
                    handleError(shareTarget, code, error);
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onMessage(ShareTarget shareTarget, String type) {

        }

        // Success is sent as id 1 with text for QQ and QZone, but as id 5 with no payload for
        // Weibo, WeChat and Moments.
        private void handleComplete(ShareTarget target, int code) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");
            } else if (target == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");
            } else if (target == ShareTarget.SINA) {

                MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
            } else if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            } else if (target == ShareTarget.WEIXIN_MONMENT) {

                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            }
        }

        // Errors go out as id 4 with the error's text; the Weibo and WeChat messages add a fixed
        // prefix.
        private void handleError(ShareTarget target, int code, Throwable error) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 4, 0, error.toString());
            } else if (target == ShareTarget.QQ) {

                MessageDispatcher.getInstance().dispatch(50002, 4, 0, error.toString());
            } else if (target == ShareTarget.SINA) {

                MessageDispatcher.getInstance().dispatch(50001, 4, 0, "发生异常:" + error.toString());
            } else if (target == ShareTarget.WEIXIN) {

                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + error.toString());
            } else if (target == ShareTarget.WEIXIN_MONMENT) {

                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + error.toString());
            }
        }

        // Cancels go out as id 2 on the target's channel; WeChat and Moments both use 50000.
        private void handleCancel(ShareTarget target) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.QQ) {

                MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.SINA) {
                //新浪若是还没有验证的时候直接点击取消按钮
                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "没有验证-验证完后分享-取消分享");

            } else if (target == ShareTarget.WEIXIN) {

                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            }
        }
    };
    /**
     * 分享到平台
     */
    public static class ShareParams implements Serializable {

        /**
         * An explicit UID keeps deserialization of this bundle value from depending on a computed
         * hash of the class.
         */
        private static final long serialVersionUID = 1L;
        public String hostName;
        public String liveName;
        public String captureImgPath;
        public String shareAddr;
    }

    /**
     * Only startLive sets it, to true, so a live can be started once per dialog.
     */
    private boolean liveStarted = false;
    private AudioCreateRoomActivity activity;
    /**
     * Set by onStartLiveClick; resumeStart uses it to tell a resume before the start press from
     * one after all shares were launched.
     */
    private boolean startClicked = false;
    private String from;
    private VideoManager videoManager;
    private View rootView;
    private LinearLayout cameraSwitchLayout;
    private SimpleDraweeView wechatImage;
    private SimpleDraweeView friendCircleImage;
    private SimpleDraweeView qqImage;
    private SimpleDraweeView qqZoneImage;
    private LinearLayout secretSelectLayout;
    /**
     * Cached by adjustAgreementLayout on its first call and changed in place after that.
     */
    private RelativeLayout.LayoutParams agreementLayoutParams;
    private View titleBarView;
    /**
     * String resources passed to ShareUtils.getTipsModel when the agreement link is tapped.
     */
    private int contentStringRes = R.string.scontent;
    private int typeStringRes = R.string.stype;

}
