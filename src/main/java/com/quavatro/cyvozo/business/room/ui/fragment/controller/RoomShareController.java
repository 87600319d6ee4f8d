/*
 * Shares the current live room to external channels and turns share results into dispatcher
 * messages. Four share handlers built from the fragment get the role from dispatchRole. They are
 * registered on messages 50000 to 50003 in onRestoreState and removed in onDetach. Each shareTo
 * method reads the LiveModel and does nothing when it is null. The QQ and Qzone paths pass the
 * static qqShareListener, which turns SDK callbacks into messages 50002 or 50003 based on
 * QqShareHelper's shareType; the Weibo path builds one SinaSsoHandler on first use and reuses it.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.share.channels.ShareDispatcher;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.share.QqShareHandler;
import com.quavatro.cyvozo.business.room.ui.share.QzoneShareHandler;
import com.quavatro.cyvozo.business.room.ui.share.WeChatShareHandler;
import com.quavatro.cyvozo.business.room.ui.share.WeiboShareHandler;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class RoomShareController extends BaseRoomModule {

    /**
     * Each handler is paired with a message: this WeiboShareHandler with 50001, the
     * WeChatShareHandler with 50000, the QqShareHandler with 50002 and the QzoneShareHandler with
     * 50003. These initializers run after the BaseRoomModule constructor returns, so they see the
     * inherited fragment field.
     */
    private final WeiboShareHandler pageEventListener = new WeiboShareHandler(fragment);
    private final WeChatShareHandler enterEventListener = new WeChatShareHandler(fragment);
    private final QqShareHandler shareResultListener = new QqShareHandler(fragment);
    private final QzoneShareHandler shareStateListener = new QzoneShareHandler(fragment);

    /**
     * Created by runPendingActions on the first Weibo share and reused afterwards; null until
     * then.
     */
    private SinaSsoHandler weiboShareClient;

    /**
     * Static, so one listener and its lastCompleteTime are shared by every instance of this
     * controller. Callbacks branch on shareType: 0 dispatches on 50002, 1 on 50003, and any other
     * value does nothing. The second argument is 1 in onComplete, 2 in onCancel and 4 in onError.
     */
    private static final IUiListener qqShareListener = new IUiListener() {

        // Millisecond time of the last onComplete that was handled; -1 before the first one.
        private long lastCompleteTime = -1L;

        @Override
        public void onCancel() {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
                    ToastUtils.show(ResourceUtils.getString(R.string.share_cancel));
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
                    ToastUtils.show(ResourceUtils.getString(R.string.share_cancel));
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onComplete(Object response) {
            long curTime = System.currentTimeMillis();

            // 300毫秒内的重复回调只处理一次
            if (-1L == lastCompleteTime || curTime - lastCompleteTime >= 300L) {
                lastCompleteTime = System.currentTimeMillis();

                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().dispatch(50002, 1, 0, "");
                        ToastUtils.show(ResourceUtils.getString(R.string.share_success));
                        break;
                    case 1:
                        MessageDispatcher.getInstance().dispatch(50003, 1, 0, "");
                        ToastUtils.show(ResourceUtils.getString(R.string.share_success));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(UiError e) {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    // Errors show no toast; the SDK's error message is passed as the message
                    // payload.
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0, e.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0, e.errorMessage);
                    break;
                default:
                    break;
            }
        }

    };

    public RoomShareController(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    /**
     * Passes the same role to all four handlers, so each has it when its message arrives.
     */
    public void dispatchRole(String role) {
        if (pageEventListener != null) {
            pageEventListener.setRole(role);
        }
        if (enterEventListener != null) {
            enterEventListener.setRole(role);
        }
        if (shareResultListener != null) {
            shareResultListener.setRole(role);
        }
        if (shareStateListener != null) {
            shareStateListener.setRole(role);
        }
    }

    @Override
    public void onRestoreState(@Nullable Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // Registration is tied to onRestoreState and removal to onDetach, so the handlers receive
        // share messages only between those two lifecycle calls.
        MessageDispatcher.getInstance().register(50000, enterEventListener);
        MessageDispatcher.getInstance().register(50001, pageEventListener);
        MessageDispatcher.getInstance().register(50002, shareResultListener);
        MessageDispatcher.getInstance().register(50003, shareStateListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        MessageDispatcher.getInstance().unregister(50000, enterEventListener);
        MessageDispatcher.getInstance().unregister(50001, pageEventListener);
        MessageDispatcher.getInstance().unregister(50002, shareResultListener);
        MessageDispatcher.getInstance().unregister(50003, shareStateListener);
    }

    /**
     * Builds the Weibo client from the room activity and an AuthInfo on the first call and returns
     * the cached instance afterwards, so the client stays bound to the activity that was current
     * at first use.
     */
    private SinaSsoHandler runPendingActions() {
        if (weiboShareClient == null) {
            RoomActivity mContext = getRoomActivity();
            AuthInfo authInfo = new AuthInfo(mContext, "", "http://share.example/ticker/invoke.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");

            weiboShareClient = SinaSsoHandler.create(mContext, authInfo);
        }

        return weiboShareClient;
    }

    public void shareToWeibo(String enter) {
        LiveModel mLiveModel = getLiveModel();
        RoomActivity mContext = getRoomActivity();

        // Nothing is shared while no LiveModel is loaded. The creator's nick, the room name, the
        // share address and the creator portrait make up the share content, and enter is passed
        // through unchanged.
        if (mLiveModel != null) {
            ShareDispatcher.shareToWeibo(mContext, runPendingActions()
                    , mLiveModel.creator.nick, mLiveModel.name, mLiveModel.share_addr, mLiveModel.creator.getPortrait(), null, false, mLiveModel, enter);
        }
    }

    public void shareToWeixinSession(String enter) {
        LiveModel mLiveModel = getLiveModel();
        RoomActivity mContext = getRoomActivity();

        if (mLiveModel != null) {
            // Session and timeline differ only in the ShareDispatcher method called: friends here,
            // moments in shareToWeixinTimeline.
            ShareDispatcher.shareToWeixinFriends(mContext
                    , mLiveModel.creator.nick, mLiveModel.name, mLiveModel.creator.getPortrait()
                    , mLiveModel.share_addr, mLiveModel, enter);
        }
    }

    public void shareToWeixinTimeline(String enter) {
        LiveModel mLiveModel = getLiveModel();
        RoomActivity mContext = getRoomActivity();

        if (mLiveModel != null) {
            ShareDispatcher.shareToWeixinMoments(mContext
                    , mLiveModel.creator.nick, mLiveModel.name, mLiveModel.creator.getPortrait()
                    , mLiveModel.share_addr, mLiveModel, enter);
        }
    }

    public void shareToQq(String enter) {
        LiveModel mLiveModel = getLiveModel();
        RoomActivity mContext = getRoomActivity();

        if (mLiveModel != null) {
            // The false flag and qqShareListener are the same as in shareToQzone, so results come
            // back through the shared static listener rather than a per-call one.
            ShareDispatcher.shareToQq(mContext, false
                    , mLiveModel.creator.nick, mLiveModel.name, mLiveModel.share_addr, mLiveModel.creator.getPortrait(), qqShareListener, mLiveModel, enter);
        }
    }

    public void shareToQzone(String enter) {
        LiveModel mLiveModel = getLiveModel();
        RoomActivity mContext = getRoomActivity();

        if (mLiveModel != null) {
            ShareDispatcher.shareToQzone(mContext, false
                    , mLiveModel.creator.nick, mLiveModel.name, mLiveModel.share_addr, mLiveModel.creator.getPortrait(), qqShareListener, mLiveModel, enter);
        }
    }

}
