/*
 * Shows a bottom share panel for a live room and routes each tapped channel to the matching share
 * helper. showShareDialog loads the share template, builds the channel list for the given share
 * type into a RoomShareAdapter grid, and slides the whole view in; after that, the grid children
 * slide in one by one. Each channel item reads liveModel, enterKind and beautyMark when it is
 * tapped and forwards to LiveShareHelper, InkeCommandShare or the clipboard, passing
 * shareListener, whose callbacks become MessageDispatcher events. dismiss slides the children and
 * then the view out, and the hide listener notifies the DialogCloseListener and, after a record
 * pick, the RecordItemListener. While the panel is shown, the subtitle and the come-from count can
 * flip in turn in a loop that flipLoopId keeps in check.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.inkecommand.InkeCommandShare;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.share.channels.LiveShareHelper;
import com.quavatro.cyvozo.business.room.ui.activity.RoomBaseActivity;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareAdapter;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareTitleBlockModel;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoomShareView extends CustomBaseViewRelative implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Static join point describing onClick. initStaticParts fills it once from the static
     * initializer, so it exists before any click is routed.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }

    private Context context;
    private ObjectAnimator titleAnimator;
    private ObjectAnimator subtitleAnimator;
    /**
     * Title block from the latest loadTemplate. When it is non-null, the entry image opens its url
     * and ShowGridAnimationListener does not start the flip loop.
     */
    private ShareTitleBlockModel shareTitleBlock;
    /**
     * Text of the first "title_block" tip. It is written back into subtitleView each time the
     * subtitle half of the flip loop starts.
     */
    private String subtitleText;
    /**
     * Generation counter for the flip loop. Each delayed step captures the value when it is
     * scheduled and runs only if the value is unchanged, so stopFlipLoop moving it from 3 to 4
     * turns every pending step into a no-op.
     */
    private int flipLoopId;

    /**
     * Handles the end of the push-in animation started on the whole view by showShareDialog.
     */
    private class ShowGridAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The grid is made visible, and its children staggered in, only after the panel itself
            // has finished arriving.
            gridView.setVisibility(View.VISIBLE);
            animateGridIn();
            // Stops any loop left over from an earlier showing, so it does not keep running
            // alongside a new one.
            stopFlipLoop();
            // The loop starts only with no title block, a non-empty subtitle and a positive count.
            // A block that lacks img or url still blocks it here, even though loadTemplate showed
            // the subtitle for that case.
            if (shareTitleBlock == null && !TextUtils.isEmpty(subtitleView.getText().toString()) && comeFromShareCount > 0) {
                startSubtitleAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Handles the end of the whole-view push-out that animateGridOut posts after the children have
     * started leaving.
     */
    private class HideGridAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            gridView.setVisibility(View.GONE);
            if (dialogCloseListener != null) {
                dialogCloseListener.onClosed();
            }
            // After a record pick in this showing, the record listener is told a second time, with
            // 1, once the panel is gone; the 0 was sent at tap time.
            if (recordItemListener != null && recordLiveSelected) {
                recordItemListener.onRecordItemClick(1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Notified when a channel is tapped and when the hide animation ends. It is set to null on
     * detach.
     */
    private DialogCloseListener dialogCloseListener;

    private RecordItemListener recordItemListener;

    /**
     * Count shown in the come-from text. Zero or less keeps ShowGridAnimationListener from
     * starting the flip loop.
     */
    private int comeFromShareCount;
    private TextView comeFromView;

    /**
     * Set this before showShareDialog. The value is read when the push-in ends and again at every
     * come-from turn-in.
     */
    public void setComeFromShareCount(int comeFromShareCount) {
        this.comeFromShareCount = comeFromShareCount;
    }

    public void setOnDialogCloseListener(DialogCloseListener dialogCloseListener) {
        this.dialogCloseListener = dialogCloseListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    private TextView titleView;
    private TextView subtitleView;
    private SimpleDraweeView activityEntryView;
    /**
     * Set by a tap on the record item and reset in initViews2 and on each showShareDialog, so only
     * a record pick in the current showing triggers the second record callback.
     */
    private boolean recordLiveSelected = false;

    /**
     * Binds the layout views. getContext() is cast to Activity for the adapter, so the view must
     * be built with an Activity context or this throws ClassCastException.
     */
    @Override
    protected void initViews2() {
        titleView = (TextView) findViewById(R.id.tv_share_room_title);
        subtitleView = (TextView) findViewById(R.id.tv_share_room_subtitle);
        comeFromView = (TextView) findViewById(R.id.tv_share_room_come_from);
        activityEntryView = (SimpleDraweeView) findViewById(R.id.im_share_activity_entry);
        // The entry image is the only view here that takes this class as click listener, which is
        // why handleEntryClick checks just its id.
        activityEntryView.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.share_grid_view);

        shareAdapter = new RoomShareAdapter((Activity) getContext());
        gridView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
        recordLiveSelected = false;
    }

    /**
     * Rebuilt by each showShareDialog and handed to the adapter.
     */
    private ArrayList<RoomShareItem> shareItems;

    /**
     * loadTemplate runs first, so the subtitle and entry image are ready before
     * ShowGridAnimationListener checks them. share_type selects the channels, as set out in
     * createShareItems.
     */
    public void showShareDialog(int share_type) {
        loadTemplate();
        recordLiveSelected = false;
        shareItems = createShareItems(share_type);
        shareAdapter.setItems(shareItems);
        shareAdapter.notifyDataSetChanged();
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        loadAnimation.setAnimationListener(new ShowGridAnimationListener());
        // The animation runs on the whole view; the grid children follow once
        // ShowGridAnimationListener sees it end.
        this.startAnimation(loadAnimation);
    }

    /**
     * enterKind goes to every share helper and tracker call. The tracking paths compare it with
     * "record", and shareListener.onStart stores "record" or "live" based on it.
     */
    public void setEnter(String enterKind) {
        this.enterKind = enterKind;
    }

    @Override
    public void onClick(View v) {
        // The click is not handled inline. The view, the clicked View and a join point made from
        // onClickStaticPart are packed into a RoomShareViewClickClosure and handed to
        // RoomVisitorAspect's aroundOnClick.
        RoomVisitorAspect.getInstance().aroundOnClick(new RoomShareViewClickClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static handler for the entry image, so it takes the view as a parameter. It opens
     * shareTitleBlock.url in InKeWebActivity; with no title block, a tap does nothing.
     */
    static final void handleEntryClick(RoomShareView view, View v, JoinPoint jPoint) {
        switch (v.getId()) {
            case R.id.im_share_activity_entry:
                if (view.shareTitleBlock != null) {
                    RequestParams params = new RequestParams(view.shareTitleBlock.url);
                    WebKitParam param = new WebKitParam("", params);
                    InKeWebActivity.openLink(view.getContext(), param);
                }
                break;
            default:
                break;
        }
    }

    private static void initStaticParts() {
        Factory factory = new Factory("RoomShareView.java", RoomShareView.class);
        // Builds the method-execution static part for onClick from a Factory tied to this class
        // and file.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.RoomShareView", "android.view.View", "v", "", "void"), 212);
    }

    private GridView gridView;
    private RoomShareAdapter shareAdapter;

    /**
     * Starts push_bottom_in on each current grid child, with child i offset by 10 + 50·i ms, so
     * six children begin at 10, 60, 110, 160, 210 and 260 ms. Only children present at that moment
     * are animated.
     */
    private void animateGridIn() {
        if (gridView != null) {
            long offset = 10L;
            for (int i = 0; i < gridView.getChildCount(); i++) {
                Animation pushin = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                pushin.setStartOffset(offset);
                gridView.getChildAt(i).startAnimation(pushin);
                offset += 50L;
            }
        }
    }

    /**
     * Pushes children out in reverse order, last child first, with offsets growing by 50 ms from
     * 10 ms. setFillAfter keeps each child in its end state until the whole view has left.
     */
    private void animateGridOut() {
        if (gridView != null) {
            long offset = 10L;
            // Math.max makes the loop run once with i = 0 even when the grid has no children, so
            // the whole-view hide below is still scheduled; the null check on getChildAt covers
            // that case.
            for (int i = Math.max(gridView.getChildCount() - 1, 0); i >= 0; i--) {
                Animation pushout = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                if (pushout == null) {
                    return;
                }
                pushout.setStartOffset(offset);
                pushout.setFillAfter(true);
                // When the loop reaches child 0, the push-out of the whole view is posted 250 ms
                // later. When that ends, HideGridAnimationListener hides the grid and fires the
                // close and record callbacks.
                if (i == 0) {
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                            hide.setAnimationListener(new ShowGridAnimationListener());
                            hide.setFillAfter(true);
                            hide.setAnimationListener(new HideGridAnimationListener());
                            startAnimation(hide);
                        }
                    }, 250L);
                }
                if (gridView.getChildAt(i) != null)
                    gridView.getChildAt(i).startAnimation(pushout);
                offset += 50L;
            }
        }
    }

    /**
     * These listener methods of the view itself are empty. Every animation in this class is given
     * one of the inner listener classes instead of this view.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The live room being shared. Set it through setCurrLiveModel before a channel is tapped,
     * because each item reads it at click time.
     */
    private LiveModel liveModel;

    public void setCurrLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    private String enterKind;

    /**
     * Passed unchanged to every LiveShareHelper share call; it is empty by default.
     */
    private String beautyMark = "";

    public void setBeautyMark(String beautyMark) {
        this.beautyMark = beautyMark;
    }

    /**
     * share_type 2 drops the secret-code item, and only type 1 adds the record item, so type 1
     * gives 8 items, type 2 gives 6 and any other value gives 7. The order is: secret code, Sina,
     * WeChat, moments, QQ, Qzone, copy link, then record.
     */
    private ArrayList<RoomShareItem> createShareItems(int share_type) {
        ArrayList<RoomShareItem> list = new ArrayList<RoomShareItem>();

        //口令分享
        if (share_type != 2) {
            // Calls onShareStarted, captures the share text, then shows a two-button dialog. The
            // left button copies the text and opens WeChat; the right button shares it as an image
            // to Sina.
            RoomShareItem mSecretcode = new RoomShareItem(ResourceUtils.getString(R.string.share_inke_secret), R.drawable.inke_share_selector) {

                // Captured at tap time and used by the right button; the left button builds the
                // text again.
                String shareText;

                @Override
                public void onClick() {
                    if (dialogCloseListener != null) {
                        dialogCloseListener.onShareStarted();
                    }
                    shareText = getShareText();
                    TipDialogs.showAlertTipStandard(
                            getContext(),
                            ResourceUtils.getString(R.string.inke_secretcode),
                            ResourceUtils.getString(R.string.inke_secret_share_dialog_content),
                            ResourceUtils.getString(R.string.inke_secret_share_wechat),
                            ResourceUtils.getString(R.string.inke_secret_share_weibo),
                            new InkeAlertDialog.OnBtnClickListener() {

                                @Override
                                public void onLeftClick(InkeAlertDialog dialog) {
                                    String copyShareText = getShareText();
                                    WxShareHelper.getInstance(getContext());
                                    // Both 0 and -1 show the not-installed toast and dispatch an
                                    // error event; any other state goes on to copy the text and
                                    // open WeChat.
                                    int isInstalled = WxShareHelper.checkWxState();

                                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    if (isInstalled == 0) {
                                        ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                                        MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                                    } else if (isInstalled == -1) {
                                        ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                                        MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                                    } else if (!TextUtils.isEmpty(copyShareText) && cmb != null) {
                                        // The text is placed on the clipboard before WeChat opens,
                                        // ready to paste. With empty text or no clipboard service,
                                        // the failure toast shows instead.
                                        cmb.setPrimaryClip(ClipData.newPlainText(null, copyShareText));
                                        WxShareHelper.getInstance(getContext()).openWeChat();

                                        String entry_ext = "live";
                                        if (!StringUtils.isEmpty((CharSequence) entry_ext) && enterKind.equalsIgnoreCase("record")) {
                                            entry_ext = "record";
                                        }
                                        // liveModel is set here, since the share text is empty
                                        // without it. Tracking is sent only when it has a creator.
                                        if (liveModel.creator != null) {
                                            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id,
                                                    ShareUtils.getShareUserRole(liveModel, ManagerProvider.getAdminManager().isManager()),
                                                    enterKind, "weixin", "1", entry_ext, "", "");
                                        }
                                    } else {
                                        ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClick(InkeAlertDialog dialog) {
                                    // Needs the text captured at tap, a live model with a creator,
                                    // and a RoomBaseActivity host; otherwise the failure toast
                                    // shows. The creator's portrait is the image passed along.
                                    if (!TextUtils.isEmpty(shareText) && liveModel != null && liveModel.creator != null && getContext() instanceof RoomBaseActivity) {
                                        InkeCommandShare.shareImageToSina((Activity) getContext(), shareText,
                                                liveModel.creator.getPortrait(),
                                                liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(), ManagerProvider.getAdminManager().isManager());
                                    } else {
                                        ToastUtils.show(ResourceUtils.getResources().getString(R.string.share_failure));
                                    }
                                    dialog.dismiss();
                                }
                            });
                }
            };

            list.add(mSecretcode);
        }

        // 直播间
        RoomShareItem sina = new RoomShareItem(ResourceUtils.getString(R.string.share_sinaweibo), R.drawable.weibo_share_selector) {

            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStarted();
                }
                shareToSina();
            }
        };
        list.add(sina);

        RoomShareItem wechat = new RoomShareItem(ResourceUtils.getString(R.string.share_wechat), R.drawable.share_wechat_selector) {
            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStarted();
                }

                shareToWeixin();
            }
        };
        list.add(wechat);

        RoomShareItem friendcircle = new RoomShareItem(ResourceUtils.getString(R.string.share_friendcircle), R.drawable.share_wechat_quan_selector) {
            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStarted();
                }
                shareToWeixinMoments();
            }
        };
        list.add(friendcircle);

        RoomShareItem qq = new RoomShareItem(ResourceUtils.getString(R.string.share_qq), R.drawable.share_qq_selector) {
            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStarted();
                }
                shareToQq();
            }
        };
        list.add(qq);

        RoomShareItem qzone = new RoomShareItem(ResourceUtils.getString(R.string.share_qqzone), R.drawable.share_qq_zone_selector) {
            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStarted();
                }
                shareToQzone();
            }
        };
        list.add(qzone);

        RoomShareItem copy_link = new RoomShareItem(ResourceUtils.getString(R.string.share_copy_link), R.drawable.copy_icon) {
            @Override
            public void onClick() {
                // Returns early when ClickUtils reports a fast repeat tap on this item, before any
                // callback or clipboard work.
                if (ClickUtils.isFastClick(this)) return;
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStarted();
                }
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies liveModel.share_addr. No model, an empty address or no clipboard service
                // gives the fail toast instead.
                if (liveModel != null && !StringUtils.isEmpty((CharSequence) liveModel.share_addr) && cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("text", liveModel.share_addr));
                    ToastUtils.show(ResourceUtils.getString(R.string.share_copy_link_success));

                    String entry_ext = "live";
                    if (!StringUtils.isEmpty((CharSequence) entry_ext) && enterKind.equalsIgnoreCase("record")) {
                        entry_ext = "record";
                    }
                    // This tracking call passes an empty platform and "2", where the secret-code
                    // WeChat path passes "weixin" and "1", and it sends enterKind again as the
                    // last argument.
                    if (liveModel.creator != null) {
                        ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id,
                                ShareUtils.getShareUserRole(liveModel, ManagerProvider.getAdminManager().isManager()),
                                enterKind, "", "2", entry_ext, "", enterKind);
                    }
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.share_copy_link_fail));
                }
            }
        };
        list.add(copy_link);
        if (share_type == 1) {
            // The item receives the negation of LiveRoomStateManager's isRecordClicked as its
            // third argument.
            RoomShareItem recordShareItem = new RoomShareItem(ResourceUtils.getString(R.string.record_live), R.drawable.record_live_share,
                    !LiveRoomStateManager.getInstance().isRecordClicked()) {
                @Override
                public void onClick() {
                    // recordLiveSelected is set before the fast-click check, so even a repeat tap
                    // that is dropped still marks the record pick for HideGridAnimationListener.
                    recordLiveSelected = true;
                    if (ClickUtils.isFastClick(this)) return;
                    if (dialogCloseListener != null) {
                        dialogCloseListener.onShareStarted();
                    }
                    if (recordItemListener != null) {
                        // Sends 0 at tap time; the matching 1 comes from HideGridAnimationListener
                        // once the panel has been dismissed.
                        recordItemListener.onRecordItemClick(0);
                    }
                }
            };
            list.add(recordShareItem);
        }

        return list;
    }

    /**
     * Returns "" when there is no live model. Without a creator, the nick and id passed on are
     * empty strings. The last argument to buildShareText is the constant 1.
     */
    public String getShareText() {
        if (liveModel == null) {
            return "";
        }

        String nick = "";
        String id = "";
        UserModel user = liveModel.creator;
        if (user != null) {
            nick = user.nick;
            id = String.valueOf(user.id);
        }
        String city = liveModel.city;
        String name = liveModel.name;

        return InkeCommandShare.buildShareText(nick, id, city, name, liveModel.id, 1);
    }

    /**
     * Each shareTo method casts the context to Activity and forwards the live model, enterKind,
     * shareListener, the global share client, beautyMark and the admin manager's isManager flag to
     * LiveShareHelper.
     */
    public void shareToQzone() {
        checkNetwork();
        LiveShareHelper.shareToQzone((Activity) getContext(), liveModel, enterKind, shareListener,
                ShareClients.getGlobalShareClient(), beautyMark, ManagerProvider.getAdminManager().isManager());
    }

    public void shareToQq() {
        checkNetwork();
        LiveShareHelper.shareToQq((Activity) getContext(), liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(), beautyMark, ManagerProvider.getAdminManager().isManager());
    }

    public void shareToSina() {
        checkNetwork();
        LiveShareHelper.shareToWeibo((Activity) getContext(), liveModel, enterKind, shareListener,
                ShareClients.getGlobalShareClient(), beautyMark, ManagerProvider.getAdminManager().isManager());
    }

    public void shareToWeixinMoments() {
        checkNetwork();

        // Set on the shared WxShareHelper instance before sharing: 1 for moments, 0 for chat in
        // shareToWeixin.
        WxShareHelper.getInstance(getContext()).shareTo = 1;

        LiveShareHelper.shareToWeixinMoments((Activity) getContext(), liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(),
                beautyMark, ManagerProvider.getAdminManager().isManager());

    }

    public void shareToWeixin() {
        checkNetwork();

        WxShareHelper.getInstance(getContext()).shareTo = 0;

        LiveShareHelper.shareToWeixin((Activity) getContext(), liveModel, enterKind, shareListener, ShareClients.getGlobalShareClient(),
                beautyMark, ManagerProvider.getAdminManager().isManager());
    }

    private void checkNetwork() {
        if (liveModel == null) return;
        if (!ClickUtils.isFastClick(this)) return;

    }

    public RoomShareView(Context context) {
        super(context);
        this.context = context;
    }

    public RoomShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The loop is stopped first, so its pending steps are dropped before the push-out begins. The
     * close callbacks arrive later, from HideGridAnimationListener.
     */
    public void dismiss() {
        stopFlipLoop();
        animateGridOut();
    }

    /**
     * Incrementing flipLoopId invalidates every delayed step already posted, and cancelling the
     * two animators stops the turns in flight. The fields hold whichever pair was built last.
     */
    private void stopFlipLoop() {
        flipLoopId++;
        if (titleAnimator != null) {
            titleAnimator.cancel();
        }
        if (subtitleAnimator != null) {
            subtitleAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dialogCloseListener = null;
        stopFlipLoop();
    }

    /**
     * 分享回调
     **/
    public ShareListener.ShareCallback shareListener = new ShareListener.ShareCallback() {

        @Override
        public void onStart(ShareTarget shareTarget) {
            Logger.infoRecord(true, "RoomShareView shareListener onStart", new Object[0]);
            // Writing the comparison as "record".equals means a null enterKind is stored as "live"
            // instead of throwing.
            if ("record".equals(enterKind)) {
                RoomRecordShareTypeModel.getInstance().setShareType("record");
            } else {
                RoomRecordShareTypeModel.getInstance().setShareType("live");
            }

        }

        @Override
        protected void onComplete(ShareTarget target, int i, Throwable throwable) {
            Logger.infoRecord(true, "RoomShareView shareListener onComplete() code=%s", i);

            // 200 goes to the success event, 201 to cancel and 202 to error; any other code is
            // only logged.
            switch (i) {
                case 200:
                    sendSuccessEvent(target, i);
                    break;
                case 201:
                    sendCancelEvent(target);
                    break;
                case 202:
                    sendErrorEvent(target, i, throwable);
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onMessage(ShareTarget target, String msg) {

        }

        private void sendSuccessEvent(ShareTarget shareTarget, int i) {
            Logger.infoRecord(true, "RoomShareView shareListener successSendEvent() i=%s", i);

            // WEIXIN and WEIXIN_MONMENT dispatch identical arguments, here and in the error and
            // cancel branches.
            if (shareTarget == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");
            } else if (shareTarget == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");
            } else if (shareTarget == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
            } else if (shareTarget == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            } else if (shareTarget == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            }
        }

        private void sendErrorEvent(ShareTarget shareTarget, int i, Throwable throwable) {
            String throwableStr;
            // A null throwable is reported as the text "null". The SINA, WEIXIN and WEIXIN_MONMENT
            // messages get a prefix before it.
            if (throwable == null) {
                throwableStr = "null";
            } else {
                throwableStr = throwable.toString();
            }
            Logger.infoRecord(true, "RoomShareView shareListener errorSendEvent() i=%s, throwable=%s", i, throwableStr);

            if (shareTarget == ShareTarget.QZONE) {

                MessageDispatcher.getInstance().dispatch(50003, 4, 0, throwableStr);
            } else if (shareTarget == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 4, 0, throwableStr);
            } else if (shareTarget == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, "发生异常:" + throwableStr);
            } else if (shareTarget == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + throwableStr);
            } else if (shareTarget == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + throwableStr);
            }
        }

        private void sendCancelEvent(ShareTarget shareTarget) {
            Logger.infoRecord(true, "RoomShareView shareListener cancleSendEvent()", new Object[0]);

            if (shareTarget == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
            } else if (shareTarget == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
            } else if (shareTarget == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "没有验证-验证完后分享-取消分享");
            } else if (shareTarget == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            } else if (shareTarget == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            }
        }

    };

    public void setOnClickRecordItem(RecordItemListener recordItemListener) {
        this.recordItemListener = recordItemListener;
    }

    /**
     * onShareStarted fires on each channel tap, including the record item once it passes its
     * fast-click check. onClosed fires when the hide animation ends.
     */
    public interface DialogCloseListener {

        void onShareStarted();

        void onClosed();
    }

    /**
     * Position 0 is sent at tap time and 1 after dismissal, but only when the record item was
     * picked.
     */
    public interface RecordItemListener {
        void onRecordItemClick(int position);
    }

    /**
     * With a title block that has a non-empty img and url, the entry image is loaded and shown.
     * Otherwise the first tip of type "title_block" supplies the subtitle, and an empty result
     * leaves subtitleView and subtitleText as they were.
     */
    private void loadTemplate() {
        shareTitleBlock = TemplateManager.getInstance().getShareTitleBlock();
        if (shareTitleBlock == null || TextUtils.isEmpty(shareTitleBlock.img) || TextUtils.isEmpty(shareTitleBlock.url)) {
            String subtitle = "";
            ArrayList<TipsModel> tips = TemplateManager.getInstance().getTips();
            for (TipsModel tip : tips) {
                if (tip.getType().equals("title_block")) {
                    subtitle = tip.getContent();
                    break;
                }
            }
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
                subtitleText = subtitle;
            }
        } else {
            ImageLoader2.displayImage(shareTitleBlock.img, activityEntryView);
            activityEntryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One half of the flip. comeFromView turns from 0 to 90 degrees about X in 500 ms; 400 ms
     * after that starts, subtitleView turns in from -90 to 0, and 800 ms after that ends,
     * startSubtitleAnimation runs. A half takes 400 + 500 + 800 = 1700 ms before handing over, or
     * 3400 ms per full cycle.
     */
    private void startTitleAnimation() {
        // Captured so the delayed steps below can tell whether stopFlipLoop has run since this
        // half began.
        final int loopId = flipLoopId;
        titleAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, 0.0F, 90.0F));
        titleAnimator.setDuration(500);
        titleAnimator.setInterpolator(new LinearInterpolator());
        titleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The outgoing view turns about pivot y 70 and the incoming one about 100.
                comeFromView.setPivotY(70.0F);
                comeFromView.setText(ResourceUtils.getString(R.string.come_from_share_for_share_dialog, comeFromShareCount));
                comeFromView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The incoming turn starts while the outgoing one still has 100 ms to go,
                        // so the two overlap briefly.
                        if (loopId == flipLoopId) subtitleAnimator.start();
                    }
                }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        subtitleAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, -90.0F, 0.0F));
        subtitleAnimator.setDuration(500);
        subtitleAnimator.setInterpolator(new LinearInterpolator());
        subtitleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setPivotY(100.0F);
            }

            // Each half schedules the other, so the loop keeps going until stopFlipLoop
            // changes flipLoopId.
            @Override
            public void onAnimationEnd(Animator animation) {
                subtitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loopId == flipLoopId) startSubtitleAnimation();
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        titleAnimator.start();
    }

    /**
     * Mirror of startTitleAnimation with the views swapped. subtitleView turns out showing
     * subtitleText, comeFromView is hidden and then turns back in with the count text, and the end
     * of that turn schedules startTitleAnimation. Here titleAnimator drives subtitleView and
     * subtitleAnimator drives comeFromView.
     */
    private void startSubtitleAnimation() {
        final int loopId = flipLoopId;
        titleAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, 0.0F, 90.0F));
        titleAnimator.setDuration(500);
        titleAnimator.setInterpolator(new LinearInterpolator());
        titleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // comeFromView is hidden during the subtitle's turn-out and becomes visible again
                // only when its own turn-in starts.
                comeFromView.setVisibility(View.GONE);
                subtitleView.setPivotY(70.0F);
                subtitleView.setText(subtitleText);
                comeFromView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loopId == flipLoopId) subtitleAnimator.start();
                    }
                }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        subtitleAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView,
                PropertyValuesHolder.ofFloat(View.ROTATION_X, -90.0F, 0.0F));
        subtitleAnimator.setDuration(500);
        subtitleAnimator.setInterpolator(new LinearInterpolator());
        subtitleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                comeFromView.setVisibility(View.VISIBLE);
                comeFromView.setPivotY(100.0F);
                // The count text is rebuilt on each turn-in, so a new value from
                // setComeFromShareCount appears on the next cycle.
                comeFromView.setText(ResourceUtils.getString(R.string.come_from_share_for_share_dialog, comeFromShareCount));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                subtitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loopId == flipLoopId) startTitleAnimation();
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        titleAnimator.start();
    }
}
