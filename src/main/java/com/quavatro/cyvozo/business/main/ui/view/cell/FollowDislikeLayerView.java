/*
 * Overlay layer with a single reason button. A tap posts a KickUserEvent carrying the default
 * dislike reason, then removes the layer from its parent. The event is built from sourceType and
 * from the held LiveModel's creator id, id and token.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.KickUserEvent;

import de.greenrobot.event.EventBus;

/**
 * 当不喜欢该直播间时，点击“不喜欢此直播”按钮，提交反馈
 */

public class FollowDislikeLayerView extends FrameLayout implements View.OnClickListener {
    private int sourceType;
    private LiveModel liveModel;

    public FollowDislikeLayerView(@NonNull Context context) {
        super(context);
        initView();

    }

    private void initView() {
        // Only btn_reason gets the click listener, so taps elsewhere on the layer are not handled
        // here.
        LayoutInflater.from(getContext()).inflate(R.layout.view_dislikelayer, this).findViewById(R.id.btn_reason).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        submitDefaultReason();
        // The reason is posted before the view is removed, and the parent check skips removal when
        // the layer is already detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);//自身，关注黑层
        }
    }

    /**
     * 提交默认原因
     */
    private void submitDefaultReason() {
        String reason = getResources().getString(R.string.dislike_reason);
        postDislike(reason);

    }

    /**
     * 通过事件总线提交
     *
     * @param reason 原因
     */
    private void postDislike(String reason) {
        // Skips the post when liveModel is null; its creator must be non-null. sourceType is sent as it stands.
        if (liveModel == null) {
            return;
        }
        EventBus.getDefault().post(new KickUserEvent(sourceType, liveModel.creator.id, liveModel.id, liveModel.token, reason));
    }


}
