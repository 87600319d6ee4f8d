/*
 * Hosts one UnionContainerView that draws the linked seats of an audio room. It forwards seat
 * lists, link updates, volume levels and love values to that child, and answers seat position
 * queries used for emoji rendering. The child exists only after setLiveModel receives a non-null
 * model, which rebuilds it. Before that, and again after detach, every forwarding method does
 * nothing and getPosition returns null. unionListener is remembered, so setLiveName can hand it to
 * a rebuilt container.
 */
package com.quavatro.cyvozo.business.audio.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.union.UnionContainerView;
import com.quavatro.cyvozo.business.audio.union.callback.UnionSeatListener;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.render.EmojiRenderContract;

import java.util.List;

public class AudioRoomLinkUsersView extends FrameLayout implements AudioUiCallback, EmojiRenderContract.RectProvider {
    private UnionContainerView unionContainerView;
    private Context context;
    private LiveModel liveModel;
    private UnionSeatListener unionListener;

    public AudioRoomLinkUsersView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The old container is removed first, so at most one child exists. A failure while removing is
     * only logged. The new container fills this layout in both directions.
     */
    private void resetUnionContainer(Context context) {
        if (unionContainerView != null) {
            try {
                removeView(unionContainerView);
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
            unionContainerView = null;
        }
        unionContainerView = new UnionContainerView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(unionContainerView, layoutParams);
    }

    public int getViewHeight() {
        // The height is a fixed 270dp converted to pixels for the current display.
        return DensityUtils.dp2px(getContext(), 270.0F);
    }

    public int getChatMaxHeight() {
        // This is half the screen height minus 140dp. For a 1920 px screen at density 3 it gives
        // 960 − 420 = 540 px, and it can go negative on short screens.
        return ScreenUtils.getScreenHeight(context) / 2 - DensityUtils.dp2px(context, 140.0F);
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        if (liveModel != null) {
            // The container is rebuilt before setLiveName so the fresh child receives the model
            // and the stored listener.
            resetUnionContainer(context);
            setLiveName(liveModel.name);
        }
    }

    public void setLiveName(String liveName) {
        // This writes into liveModel without a null check, so it requires an earlier setLiveModel
        // with a non-null model. The name is changed on the caller's model object itself.
        liveModel.name = liveName;
        if (unionContainerView != null) {
            unionContainerView.setLiveModel(liveModel);
            unionContainerView.setUnionContainerEventListener(unionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The child's model and listener are cleared before it is removed. The unionListener field
        // is kept for a later setLiveModel.
        if (unionContainerView != null) {
            unionContainerView.setLiveModel(null);
            unionContainerView.setUnionContainerEventListener(null);
            removeView(unionContainerView);
        }
        unionContainerView = null;
        super.onDetachedFromWindow();
    }

    /**
     * The listener is stored only when a container already exists. If this is called before
     * setLiveModel, the listener is dropped and never applied later.
     */
    public void setUnionContainerListener(UnionSeatListener iUnionContainerEventListener) {
        if (unionContainerView != null) {
            this.unionListener = iUnionContainerEventListener;
            unionContainerView.setUnionContainerEventListener(iUnionContainerEventListener);
        }
    }

    /**
     * Top-three rank updates are ignored by this view.
     */
    @Override
    public void onTop3RankUpdated(UpdateTop3Rank updateTop3Rank) {
    }

    @Override
    public Rect getPosition(int uid) {
        if (unionContainerView != null) {
            return unionContainerView.getPosition(uid);
        }
        return null;
    }

    @Override
    public void onVoicePower(AudioLinkInfo linkInfo, int volume) {
        if (unionContainerView != null) {
            unionContainerView.updateVolume(linkInfo, volume);
        }
    }

    @Override
    public void onLinkUsersChanged(List<AudioLinkInfo> sendSeatInfodatas, List<LinkSeatModel> seats) {
        if (unionContainerView != null) {
            unionContainerView.setUsersAndSeats(sendSeatInfodatas, seats);
        }
    }

    /**
     * Unlike the callbacks around it, this is called directly and does nothing without a
     * container.
     */
    public void onLinkUserUpdate(AudioLinkInfo entity, int status) {
        if (unionContainerView != null) {
            unionContainerView.updateLinkUser(entity, status);
        }
    }

    @Override
    public void onLoveValuesUpdated(List<MakeFriendAudiosLoveValue> loveValues) {
        if (unionContainerView != null) {
            unionContainerView.setLoveValues(loveValues);
        }
    }


}
