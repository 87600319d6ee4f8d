/*
 * Drives one short-video player page. It holds the current feed, pushes like, count, follow,
 * income and comment-permission state into the player view, and sends like, unlike, follow, delete
 * and income requests. Results come back through callbacks or Rx streams that recheck feed and
 * playerView, because setFeed and release can change them while a request is pending. The
 * allowComment flag is set by the income response and read when the comment dialogs are built, so
 * its value depends on loadIncome having completed first. Four share listeners are registered with
 * MessageDispatcher by code, and onPageEnter gives them the current feed and entry source.
 */
package com.quavatro.cyvozo.business.shortvideo.player.presenter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedGetConfigResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.event.FriendsViewEvent;
import com.quavatro.cyvozo.business.shortvideo.event.VideoDeleteEvent;
import com.quavatro.cyvozo.business.shortvideo.helper.TimeFormatter;
import com.quavatro.cyvozo.business.shortvideo.helper.TipDialogs;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.model.listener.QqShareListener;
import com.quavatro.cyvozo.business.shortvideo.model.listener.QzoneShareListener;
import com.quavatro.cyvozo.business.shortvideo.model.listener.ShortVideoWechatShareListener;
import com.quavatro.cyvozo.business.shortvideo.model.listener.WeiboShareListener;
import com.quavatro.cyvozo.business.shortvideo.player.ctrl.ShortVideoPlayerCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.entity.UserIncomeEntity;
import com.quavatro.cyvozo.business.shortvideo.player.model.ShortVideoPlayerOps;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.PlayerOpsImpl;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerView;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.ShortVideoCommentDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoCommentView;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoPlayCommentFastInputDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoPlayerFeedbackPopupView;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.TipPopup;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.FollowCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.RelationCallback;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedPlayLike;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ShortVideoPlayerPresenter {

    /**
     * Performs the network and storage work for this presenter. It is always a PlayerOpsImpl
     * created in the constructor.
     */
    private ShortVideoPlayerOps feedModel;
    private Activity activity;
    private ShortVideoPlayerView playerView;

    /**
     * Current feed, public and replaceable through setFeed. Methods and callbacks check it for
     * null and read it again when a response arrives rather than capturing it.
     */
    public FeedUserInfoModel feed;
    /**
     * Source screen code, -1 when unset. It is mapped to a feed source for like and comment
     * requests, and the values 1 and 3 make goOtherUserHome finish the activity.
     */
    public int fromType = -1;

    // 是否允许评论
    private boolean allowComment = true;
    public int rewardCount = 0;

    // 评论框
    private ShortVideoPlayCommentFastInputDialog fastInputDialog;

    private ShortVideoPlayerFeedbackPopupView feedbackTipView;

    /**
     * Follow guide popup. While it is showing, showFeedbackTip leaves the feedback tip hidden.
     */
    private TipPopup followGuidePopup;
    /**
     * Zeroed by loadIncome. It is set only when the income guide is enabled and the response
     * reports an income above 0; otherwise it stays 0.
     */
    public int income = 0;

    public ShortVideoPlayerPresenter(Activity activity,
            ShortVideoPlayerView shortVideoPlayerCommonView,
            FeedUserInfoModel feedUserInfoModel, int fromType) {
        this.activity = activity;
        this.playerView = shortVideoPlayerCommonView;
        this.feed = feedUserInfoModel;
        this.fromType = fromType;
        this.feedModel = new PlayerOpsImpl();
        // The WeChat listener needs the activity, so unlike the other three share listeners it is
        // created here rather than at its declaration.
        this.wechatShareListener = new ShortVideoWechatShareListener(activity);
    }

    /**
     * For another user's feed this requests the relation; for the viewer's own feed it hides the
     * follow control directly. In both cases it then reloads the like and count state.
     */
    public void refreshFollowState() {
        if (feed == null) {
            return;
        }
        if (UserManager.getInstance().getUid() != feed.uid) {
            requestFollowState();
        } else {
            if (playerView != null) {
                playerView.setFollowState(false, View.GONE);
            }
        }
        loadFeedState();
    }

    private void requestFollowState() {
        if (feed == null) {
            return;
        }
        feedModel.getUserRelation(feed, relationListener);
    }

    /**
     * Ignores a null or failed response and a feed cleared in the meantime. Otherwise it stores
     * the relation on the feed and lets feedModel.needFollow choose the follow state.
     */
    private RelationCallback relationListener = new RelationCallback() {
        @Override
        public void onRelationLoaded(UserRelationModel relationRsp) {
            if ((relationRsp == null || relationRsp.dm_error != 0) || feed == null) {
                return;
            }
            feed.relation = relationRsp.relation;
            boolean followStatus = feedModel.needFollow(feed);

            // The follow control is visible only on another user's feed when needFollow returned
            // false. For example, one's own feed gives GONE, and another user's feed with
            // needFollow true also gives GONE.
            int followVisibility = UserManager.getInstance().getUid() != feed.uid
                    ? (followStatus ? View.GONE : View.VISIBLE)
                    : View.GONE;
            if (playerView != null) {
                playerView.setFollowState(followStatus, followVisibility);
            }
        }

        @Override
        public void onRelationError(int code, String msg) {
        }
    };

    public void loadFeedState() {
        if (feed == null) {
            return;
        }

        feedModel.loadFeedInfo(feed)
                .filter(new Func1<ObjectResponse<FeedUserInfoModel>, Boolean>() {
                    public Boolean call(ObjectResponse<FeedUserInfoModel> rsp) {
                        // 检查feed的存在与否，feed可能在返回之前被释放了
                        return rsp != null && rsp.success && rsp.getData() != null && feed != null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<FeedUserInfoModel>>() {
                    // Copies only the like flag and the like, view and comment counts onto the
                    // existing feed object, leaving its other fields intact. This runs on the main
                    // thread because of the observeOn above.
                    public void call(ObjectResponse<FeedUserInfoModel> rsp) {
                        FeedUserInfoModel resultEntity = rsp.getData();
                        feed.is_liked = resultEntity.is_liked;
                        feed.likeCount = resultEntity.likeCount;
                        feed.viewCount = resultEntity.viewCount;
                        feed.commentsCount = resultEntity.commentsCount;
                        if (playerView != null) {
                            playerView.showUserInfo(feed, feed.is_liked == 1);
                        }
                    }
                }).subscribe(new DefaultSubscriber("ShortVideoPlayerBaseModelImpl handleFeedState()"));
    }

    /**
     * Clears the cached reward and income first so the previous author's values do not linger. It
     * then requests income and stats for the author and feed id, and the callback keeps the uid so
     * it can reject stale replies.
     */
    public void loadIncome() {
        if (feed != null) {
            rewardCount = 0;
            income = 0;
            ShortVideoPlayerCtrl.getUserIncomeAndStat(new IncomeCallback(feed
                    .uid), String.valueOf(feed.uid), String.valueOf(feed.feedId));
        }
    }

    public void showMessage(String text) {
        playerView.showMessage(text);
    }

    /**
     * A double action only ever likes: on an already liked feed it sends no request but still
     * tracks action 1 and refreshes the view. A single action toggles, updating the counts and the
     * view before the request is sent, without waiting for the result.
     */
    public void onLikeClicked(boolean isDoubleOption) {
        if (feed == null || playerView == null) {
            return;
        }

        if (isDoubleOption) {
            if (feed.is_liked != 1) {
                feed.is_liked = 1;
                feed.likeCount = feed.likeCount + 1;
                FeedCtrl.likeFeed(String.valueOf(feed.feedId), String
                        .valueOf(feed.uid),
                        ShortVideoFeedUtils.mapFromTypeToFeedSource(fromType), feed.tokenId, null)
                        .subscribe(new DefaultSubscriber("ShortVideoPlayerBaseModelImpl handlePraise()"));
            }
            TrackFeedPlayLike trackFeedPlayLike = new TrackFeedPlayLike();
            trackFeedPlayLike.feed_id = feed.feedId + "";
            trackFeedPlayLike.feed_uid = feed.uid + "";
            trackFeedPlayLike.action = "1";
            Trackers.sendTrackData(trackFeedPlayLike);
            playerView.updateLikeState(feed.likeCount, true);
        } else {
            if (feed.is_liked != 1) {
                feed.likeCount = feed.likeCount + 1;
                feed.is_liked = 1;
                playerView.playLikeAnimation();
                playerView.updateLikeState(feed.likeCount, true);

                TrackFeedPlayLike trackFeedPlayLike = new TrackFeedPlayLike();
                trackFeedPlayLike.feed_id = feed.feedId + "";
                trackFeedPlayLike.feed_uid = feed.uid + "";
                trackFeedPlayLike.action = "1";
                Trackers.sendTrackData(trackFeedPlayLike);

                FeedCtrl.likeFeed(String.valueOf(feed.feedId), String
                        .valueOf(feed.uid),
                        ShortVideoFeedUtils.mapFromTypeToFeedSource(fromType), feed.tokenId, null)
                        .subscribe(new DefaultSubscriber("ShortVideoPlayerBaseModelImpl FeedCtrl.feedLike()"));
            } else {
                // Clamped so that an unlike on a count of 0 shows 0 rather than -1.
                feed.likeCount = feed.likeCount - 1;
                if (feed.likeCount < 0) {
                    feed.likeCount = 0;
                }

                TrackFeedPlayLike trackFeedPlayLike = new TrackFeedPlayLike();
                trackFeedPlayLike.feed_id = feed.feedId + "";
                trackFeedPlayLike.feed_uid = feed.uid + "";
                trackFeedPlayLike.action = "2";
                Trackers.sendTrackData(trackFeedPlayLike);

                feed.is_liked = 0;
                playerView.updateLikeState(feed.likeCount, false);
                FeedCtrl.unlikeFeed(String.valueOf(feed.feedId), String
                        .valueOf(feed.uid), null)
                        .subscribe(new DefaultSubscriber("ShortVideoPlayerBaseModelImpl FeedCtrl.feedUnLike()"));
            }
        }
    }

    /**
     * feedModel decides whether a confirmation is needed; without one, the delete is sent at once.
     */
    public void onDeleteClicked() {
        if (feedModel.shouldShowDeleteTip()) {
            showDeleteConfirm();
        } else {
            deleteFeed();
        }
    }

    public void showDeleteConfirm() {
        // The left button only dismisses the dialog; the right button deletes and then dismisses.
        final InkeDialogTwoButton inkeDialogTwoButton = InkeDialogTwoButton.newInstance(activity);
        inkeDialogTwoButton.setTitle(ResourceUtils.getString(R.string
                .delete_short_video_sure));
        inkeDialogTwoButton.setContent(ResourceUtils.getString(R.string
                .delete_short_video_unback));
        inkeDialogTwoButton.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton liveDialog) {
                inkeDialogTwoButton.dismiss();
            }

            @Override
            public void onRightBtnClicked(InkeDialogTwoButton liveDialog) {
                deleteFeed();
                inkeDialogTwoButton.dismiss();
            }
        });
        inkeDialogTwoButton.show();
    }

    public void deleteFeed() {
        if (feed == null) {
            return;
        }

        // Posted before the request, so listeners get it whether or not the delete succeeds.
        // deleteLocalVideo and FriendsViewEvent happen only on success.
        EventBus.getDefault().post(new VideoDeleteEvent(feed));
        feedModel
                .deleteFeed(feed, new HttpCallback<ObjectResponse<BaseModel>>() {
                    @Override
                    public void onSuccess(ObjectResponse<BaseModel> baseModelRspInkeDefault) {
                        // The local copy is removed only after the server confirms. On failure the
                        // feed stays and a toast is shown instead.
                        feedModel.deleteLocalVideo(feed);
                        EventBus.getDefault().post(new FriendsViewEvent("DELETE_FROM_VIDEO_EVENT", feed));
                        if (playerView != null) {
                            playerView.onFeedDeleted();
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        ToastUtils.show(ResourceUtils.getString(R.string
                                .live_record_delete_net_failure));
                    }
                }).subscribe(new DefaultSubscriber("deleteFeedModel error!!!"));
    }

    /**
     * Calls feedModel.toggleFollow, and the result arrives in followStatusListener.
     */
    public void subscribeFollowStatus() {
        if (feed == null) {
            return;
        }
        feedModel.toggleFollow(feed, followStatusListener);
    }

    private FollowCallback followStatusListener = new FollowCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFollowStatus(boolean isFollow) {
            if (feed == null) {
                return;
            }

            feed.relation = isFollow ? "following" : "null";
            boolean followStatus = feedModel.needFollow(feed);

            // Same visibility rule as in relationListener; keep the two in step if either one
            // changes.
            int followVisibility = UserManager.getInstance().getUid() != feed.uid
                    ? (followStatus ? View.GONE : View.VISIBLE)
                    : View.GONE;
            if (playerView != null) {
                playerView.setFollowState(followStatus, followVisibility);
            }
        }

        @Override
        public void onFail() {
        }
    };

    /**
     * Finishes the activity instead of opening the author's chat when the source is 1 or 3, or
     * when no feed is set.
     */
    public void goOtherUserHome(String goOtherUserHomeLogType) {
        if (fromType == 1
                || fromType == 3
                || feed == null) {
            activity.finish();
        } else {
            ServiceCenter.get(DmService.class).openUserChatFrom(activity, feed.uid, "SHORTVIDEO");
        }
    }

    /**
     * Remembers the uid it was created for, so a reply that arrives after setFeed has switched
     * authors is dropped in onIncomeLoaded.
     */
    class IncomeCallback implements HttpCallback<ObjectResponse<UserIncomeEntity>> {

        private int userId;

        IncomeCallback(int userId) {
            this.userId = userId;
        }

        @Override
        public void onSuccess(ObjectResponse<UserIncomeEntity> baseModelRspIncome) {
            onIncomeLoaded(baseModelRspIncome);
        }

        @Override
        public void onFail(int code, String msg) {
            if (playerView != null) {
                playerView.onIncomeLoadFailed();
            }
        }

        public void onIncomeLoaded(ObjectResponse<UserIncomeEntity> baseModelRspIncome) {
            // 只处理当前播放作者的收益
            if (feed == null || userId != feed.uid) {
                return;
            }
            UserIncomeEntity model = baseModelRspIncome.getData();
            if (RecordResourceManager.getInstance().isIncomeGuideEnabled()
                    && model.income > 0) {
                income = model.income;
            }

            // Only the value 1 enables comments. Any other value disables them for the comment
            // dialogs built afterwards.
            if (model.allow_comment == 1) {
                allowComment = true;
            } else {
                allowComment = false;
            }

            if (playerView != null) {
                playerView.showIncome(model);
            }
        }
    }

    /**
     * A new dialog is built on each call, using the current feed and allowComment.
     */
    public void showCommentDialog(ShortVideoCommentView.CommentUpdateListener mUpdateCommentsListener) {
        if (feed == null) {
            return;
        }
        ShortVideoCommentDialog commentDialog = new ShortVideoCommentDialog(activity, feed,
                mUpdateCommentsListener,
                ShortVideoFeedUtils.getFeedSource(fromType),
                allowComment);
        commentDialog.show();
    }

    public void showFastInputDialog(ShortVideoPlayCommentFastInputDialog.CommentListener
            commentListener) {
        // Built once and then reused. It keeps the feed, fromType and allowComment of the first
        // call, even after setFeed or a later income response.
        if (fastInputDialog == null) {
            fastInputDialog = new ShortVideoPlayCommentFastInputDialog(activity, feed, fromType,
                    allowComment);
        }

        // Shows the dialog with empty text only when it is not already visible. The comment
        // listener is replaced on every call either way.
        if (!fastInputDialog.isShowing()) {
            fastInputDialog.showWithText("");
            fastInputDialog.setCancelable(true);
        }
        fastInputDialog.setCommentListener(commentListener);
    }

    /**
     * Requires a server-enabled guide with a non-empty title, a visible follow control, and no
     * earlier showing today. The date is saved before the popup appears, and a visible feedback
     * tip is hidden first.
     */
    public void showFollowGuide(View follow_state) {
        FeedGetConfigResultModel.FollowAuthorGuide followAuthorGuide = RecordResourceManager.getInstance()
                .getFollowAuthorGuide();
        // Shown at most once per day. "SHROTVIDEO_DAY" must match exactly in isSavedDateToday and in
        // the put below.
        if (followAuthorGuide != null && followAuthorGuide.isEnable()
                && follow_state.getVisibility() == View.VISIBLE
                && !ShortVideoFeedUtils.isSavedDateToday("SHROTVIDEO_DAY")
                && !TextUtils.isEmpty(followAuthorGuide.title)) {
            // 记录今天已显示过关注引导
            PreferenceManager.getInstance().put("SHROTVIDEO_DAY", TimeFormatter.getToday());
            PreferenceManager.getInstance().commit();
            if (feedbackTipView != null
                    && feedbackTipView.getVisibility() == View.VISIBLE) {
                feedbackTipView.setHide();
            }
            followGuidePopup = TipDialogs.showTipPopupWithLayout(activity, follow_state,
                    followAuthorGuide.title, false,
                    TipPopup.TYPE_DOWN, R.layout.popup_down_tip_wrap_content);
        }
    }

    /**
     * Skipped while the follow guide is showing. The view is stored only when it is shown, so
     * dismissPopups and showFollowGuide act on the last tip actually shown.
     */
    public void showFeedbackTip(ShortVideoPlayerFeedbackPopupView feedbackTip) {
        if ((followGuidePopup == null || !followGuidePopup.isShowing())) {
            this.feedbackTipView = feedbackTip;
            feedbackTipView.show();
        }
    }

    public void dismissPopups() {
        // Returns early while the activity is finishing or, from API 17 where isDestroyed exists,
        // already destroyed.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        if (followGuidePopup != null && followGuidePopup.isShowing()) {
            followGuidePopup.dismiss();
        }
        if (feedbackTipView != null
                && feedbackTipView.getVisibility() == View.VISIBLE) {
            feedbackTipView.setHide();
        }
    }

    /**
     * Shows the share dialog, then hands the entry source and the current feed to the share
     * listeners.
     */
    public void onPageEnter(String log) {
        ShortVideoLauncher.showShortVideoShareDialog(activity, feed, log);
        dispatchStats(log);
    }

    private void dispatchStats(String playerEnter) {
        if (feed == null) {
            return;
        }

        if (playerListener != null) {
            playerListener.setEnter(playerEnter);
            playerListener.setFeedModel(feed);
        }
        if (wechatShareListener != null) {
            wechatShareListener.setEnter(playerEnter);
            wechatShareListener.setFeedModel(feed);
        }
        if (statsListener != null) {
            statsListener.setEnter(playerEnter);
            statsListener.setFeedModel(feed);
        }
        if (bufferListener != null) {
            bufferListener.setEnter(playerEnter);
            bufferListener.setFeedModel(feed);
        }
    }

    /**
     * Each listener is bound to a fixed code, and unregisterListeners must use the same code and
     * instance pairs.
     */
    public void registerListeners() {
        MessageDispatcher.getInstance().register(50000, wechatShareListener);
        MessageDispatcher.getInstance().register(50001, playerListener);
        MessageDispatcher.getInstance().register(50002, statsListener);
        MessageDispatcher.getInstance().register(50003, bufferListener);
    }

    public void unregisterListeners() {
        MessageDispatcher.getInstance().unregister(50000, wechatShareListener);
        MessageDispatcher.getInstance().unregister(50001, playerListener);
        MessageDispatcher.getInstance().unregister(50002, statsListener);
        MessageDispatcher.getInstance().unregister(50003, bufferListener);
    }

    protected WeiboShareListener playerListener = new WeiboShareListener();

    protected ShortVideoWechatShareListener wechatShareListener;

    protected QqShareListener statsListener = new QqShareListener();

    protected QzoneShareListener bufferListener = new QzoneShareListener();

    /**
     * Falls back from the feed nickname to the owner's nick, and then to the default string. For
     * example, an empty feed nickname with an owner nick set returns the owner's nick.
     */
    public String getNickname() {
        if (feed != null) {
            if (!TextUtils.isEmpty(feed.nickname)) {
                return feed.nickname;
            } else {
                UserModel userModel = feed.owner_info;
                if (userModel != null) {
                    String nickname = userModel.nick;
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = ResourceUtils.getString(R.string.default_nickname_str);
                    }

                    return nickname;
                }
            }
        }
        return ResourceUtils.getString(R.string.default_nickname_str);
    }

    /**
     * Both URLs are read as fields of the JSON stored in feed.content, and each getter returns an
     * empty string when there is no feed.
     */
    public String getCoverUrl() {
        if (feed == null) {
            return "";
        }
        return ShortVideoFeedUtils.parseJsonField(feed.content, "cover_url");
    }

    public String getScaleUrl() {
        if (feed == null) {
            return "";
        }
        return ShortVideoFeedUtils.parseJsonField(feed.content, "scale_url");
    }

    /**
     * Prefers a non-empty portrait from owner_info; otherwise it uses the feed's own portrait
     * field.
     */
    public String getPortrait() {
        if (feed == null) {
            return "";
        }

        return feed.owner_info != null && !TextUtils.isEmpty(feed.owner_info.getPortrait())
                ? feed.owner_info.getPortrait()
                : feed.portrait;
    }

    public void setFeed(FeedUserInfoModel curPlayingFeed) {
        this.feed = curPlayingFeed;
    }


    /**
     * Drops only the activity and the view. The feed, the dialogs and the share listeners keep
     * their references, and unregistering the listeners is a separate call.
     */
    public void release() {
        activity = null;
        playerView = null;
    }

    /**
     * Expects exactly 12 values in the same order as titles; any other length adds nothing. Each
     * line is inserted at index i, so an empty list receives the 12 lines in order, while existing
     * entries are shifted behind them.
     */
    public void fillDebugInfo(String[] row, List<String> strings){
        String[] titles = new String[]{ "宽度", "高度", "bufferedCount", "totalBufferedDuration",
                "时长", "码率", "gop", "帧率", "下载速度", "视频大小", "server IP", "下载进度" };
        if (row != null && row.length == 12) {

            for (int i = 0; i < row.length; i++) {
                // Index 4 is divided by 1,000,000 and shown in seconds, index 8 gets a byte/s
                // unit, and index 9 is divided by 1024 and shown in KB. All other values are shown
                // as received.
                if(i == 4){
                    float time = Integer.parseInt(row[i]) / 1000000;
                    strings.add(i, titles[i] + ":" + time + "s");
                }else if(i==8){
                    strings.add(i, titles[i] + ":" + row[i] + "byte/s");
                }else if(i==9){
                    int size = Integer.parseInt(row[i]);
                    float sizeKB = size / 1024;
                    strings.add(i,  titles[i] + ":" + sizeKB + "KB");
                }else{
                    strings.add( i,  titles[i] + ":" + row[i]);

                }

            }
        }
    }
}
