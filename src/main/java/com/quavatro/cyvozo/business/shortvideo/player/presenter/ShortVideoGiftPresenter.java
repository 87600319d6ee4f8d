/*
 * Connects a short-video player screen to the shared gift wall widget. The constructor finds the
 * gift wall view inside the supplied container and configures it. sendGift posts a gift for the
 * current feed's author; on success it updates the action view, emits gift and chat messages and
 * refreshes the balance. Any failure ends in a toast, and the insufficient-balance case also opens
 * either a first-charge hint dialog or the charge page. setFeed swaps the target feed, and release
 * frees the gift wall and drops the activity, callback and action view references.
 */
package com.quavatro.cyvozo.business.shortvideo.player.presenter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.pay.PayChargeManager;
import com.cyvozo.gift.view.dialog.FirstPayHintDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.SeedGiftResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.GiftMessageHelper;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoActionView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;

import rx.functions.Action1;
import rx.functions.Func1;

public class ShortVideoGiftPresenter {
    private Activity activity;

    /**
     * Feed whose author receives gifts. It may be null, in which case sendGift does nothing, and
     * setFeed replaces it when playback moves to another feed.
     */
    private FeedUserInfoModel feed;

    // 短视频礼物展示界面
    private ShortVideoActionView giftView;

    // 获取礼物信息的回调
    private GiftWallListener giftCallback;

    // 发送礼物使用的类
    private GiftMessageHelper giftInfoManager;

    // 礼物墙容器
    private ViewGroup giftWallContainer;

    /**
     * Gift wall view found by id inside giftWallContainer. It is assigned once in setupGiftWall
     * and then used by refresh, isGiftWallReady, showGiftWall and release.
     */
    private GiftWallView giftWallDelegate;

    public ShortVideoGiftPresenter(Activity activity,
            ShortVideoActionView shortVideoPlayerGiftView, GiftWallListener callBack,
            FeedUserInfoModel curPlayingFeed,
            ViewGroup giftWallViewContainer) {
        this.activity = activity;
        this.giftView = shortVideoPlayerGiftView;
        this.giftCallback = callBack;
        this.feed = curPlayingFeed;
        this.giftWallContainer = giftWallViewContainer;
        this.giftInfoManager = new GiftMessageHelper();
        // Must run after the fields above are set, because the builder reads activity and
        // giftCallback and the lookup needs giftWallContainer.
        setupGiftWall();
    }

    private void setupGiftWall() {
        giftWallDelegate = (GiftWallView) giftWallContainer.findViewById(R.id.giftwall_delegate);
        // Configures a wall of 2 rows by 4 columns with the short-video wall type and live uid 0.
        // It turns off the top view and continuous sending and attaches giftCallback as listener;
        // init is called on the view after the builder is set.
        giftWallDelegate.setBuilder(
                new GiftWallDelegate.Builder(activity).setRow(2).setColumn(4).setBottomColor(R.drawable.indicator_giftwall_selector).setBgColor(R.color.business_giftwall_item_color).setType("gift_wall_short_video").setLiveUid(0).setLiveId("").setSliderColor(R.color.business_giftwall_color).setDisableTopView(true).setDisableContinueSend(true).setListener(giftCallback)).init();
    }

    public void refresh() {
        giftWallDelegate.refresh();
    }

    public boolean isGiftWallReady() {
        return giftWallDelegate.isReady();
    }

    public void showGiftWall() {
        giftWallDelegate.show(true);
    }

    /**
     * Passes the author uid, 1, params and the feed_gift tag to FeedCtrl. params may be null and
     * is handed on unchanged. Nothing is sent while no feed is set.
     */
    public void sendGift(@Nullable GiftSendParam params) {
        if (feed == null) {
            return;
        }
        FeedCtrl.sendGift(feed.uid, 1, params, "feed_gift", feed)
                .filter(new Func1<ObjectResponse<SeedGiftResultModel>, Boolean>() {
                    public Boolean call(ObjectResponse<SeedGiftResultModel> rsp) {
                        if (rsp != null && rsp.getData() != null
                                && rsp.getData().dm_error == 0) {
                            SeedGiftResultModel model = rsp.getData();
                            giftView.onPageSelected2(1);
                            // Integer division by 10 picks the page: num 23 gives page 2, and num
                            // 9 gives page 0.
                            int page = model.msg.num / 10;
                            giftView.onPageChanged(page);
                            return true;
                        } else if (rsp.getErrorCode() == 701) {
                            // 余额不足
                            if(PayChargeManager.getInstance().isFirstCharge()){
                                FirstPayHintDialog firstPayHintDialog = new FirstPayHintDialog(activity, "feed", "no_money");
                                firstPayHintDialog.show();
                            }else {
                                ServiceCenter.get(ChargeService.class)
                                        .openChargeFrom(activity, "feed", "no_money");
                                TrackPayFirstRecharge firstRecharge = new TrackPayFirstRecharge();
                                firstRecharge.enter = "feed";
                                firstRecharge.stage = "neg";
                                Trackers.getTracker().track(firstRecharge);
                            }
                            // Shown in both charge branches, after the dialog or charge page has
                            // been opened.
                            ToastUtils.show(
                                    ResourceUtils.getString(R.string
                                            .send_gift_diamond_not_enough_str));
                        } else {
                            ToastUtils.show(ResourceUtils.getString(R.string
                                    .send_gift_fail_str));
                        }
                        return false;
                    }
                }).doOnNext(new Action1<ObjectResponse<SeedGiftResultModel>>() {
                    public void call(ObjectResponse<SeedGiftResultModel> rsp) {
                        // Runs only for responses that passed the filter, so getData is non-null
                        // and dm_error is 0 here.
                        giftInfoManager.sendGiftMessage(rsp.getData());
                        // When owner_info is absent it is built from the feed's own uid, nickname
                        // and portrait. The chat conversion therefore always gets a user, and
                        // later reads of feed.owner_info see that same object.
                        if (feed.owner_info == null) {
                            feed.owner_info = new UserModel(feed.uid, feed.nickname, feed.portrait);
                        }
                        giftInfoManager.convertToFavorChat(rsp.getData().msg, feed.owner_info);
                        giftView.onClose();
                        // Runs last in the success path, after the messages are sent and the
                        // action view is closed.
                        BalanceManager.getInstance().refreshBalance();
                    }
                }).subscribe(new DefaultSubscriber("ShortVideoPlayerAct_sendGift()"));
    }

    public void chargeDiamonds() {
        ServiceCenter.get(ChargeService.class).openChargeFrom(activity, "feed", "click_charge");
    }

    /**
     * Despite its name, this opens the official chat through DmService.
     */
    public void openWallet() {
        ServiceCenter.get(DmService.class).openOfficialChat(activity);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * The gift wall is released only if it was found. After this call, activity, giftCallback and
     * giftView are null, while feed, giftInfoManager and the container keep their references.
     */
    public void release() {
        if (giftWallDelegate != null) {
            giftWallDelegate.release();
        }

        activity = null;
        giftCallback = null;
        giftView = null;
    }

    public void setFeed(FeedUserInfoModel curPlayingFeed) {
        this.feed = curPlayingFeed;
    }

}
