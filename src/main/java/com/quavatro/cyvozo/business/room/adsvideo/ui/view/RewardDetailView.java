/*
 * Reward detail panel shown inside a dialog after a video red-packet reward: it inflates its
 * layout into itself, shows the gold amount, and dismisses the owning dialog on confirm. Clicks
 * pass through RoomVisitorAspect.aroundOnClick, and handleClick holds the actual confirm handling.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.adsvideo.entity.GetRedEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 视频红包弹层-获得奖励后弹出奖励明细
 */
public class RewardDetailView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private TextView confirmView;
    private GetRedEntity rewardEntity;
    private TextView rewardDiamondView;
    private Dialog dialog;

    public RewardDetailView(@NonNull Context context, GetRedEntity rewardEntity, Dialog dialog) {
        super(context);
        this.context = context;
        this.rewardEntity = rewardEntity;
        this.dialog = dialog;
        LayoutInflater.from(context).inflate(R.layout.video_ads_dialog_detail_reword, this, true);
        bindViews();
    }

    private void bindViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        rewardDiamondView = (TextView) findViewById(R.id.tv_reward_diamond);
        // When either the entity or its data is null, the amount text is left as inflated, so a
        // missing payload shows no number instead of failing.
        GetRedEntity.DataBean data = null;
        if (rewardEntity != null) {
            data = rewardEntity.getData();
        }
        if (data != null) {
            rewardDiamondView.setText(data.getGold() + ResourceUtils.getString(R.string.business_ft_video_play_detail_reward));
        }
    }

    @Override
    public void onClick(View v) {
        // The click is not handled here directly. It is wrapped with this view, the clicked view
        // and a join point built from clickStaticPart, so the aspect can run around it.
        RoomVisitorAspect.getInstance().aroundOnClick(new RewardDetailViewClickClosure(new Object[]{this, v, Factory.makeJP(clickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Filled once by the static initializer below, so it is set before any click can build a join
     * point.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;

    private static void initClickPoint() {
        Factory factory = new Factory("RewardDetailView.java", RewardDetailView.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.adsvideo.ui.view.RewardDetailView", "android.view.View", "view", "", "void"), 53);
    }

    static final void handleClick(RewardDetailView obj, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Dismisses only a dialog that is still showing, so taps after it has closed do
                // nothing.
                if (obj.dialog != null && obj.dialog.isShowing()) {
                    obj.dialog.dismiss();
                }
                break;
        }
    }

    static {
        initClickPoint();
    }
}
