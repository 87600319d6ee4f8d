/*
 * Binds one non-hidden guard user row: portrait, nickname, gender and level icons, guard badge,
 * amount spent and, for type 1, days remaining. A portrait click is not handled directly. onClick
 * passes it through RoomVisitorAspect.aroundOnClick with a GuardUserListCommonClosure, which then
 * calls handlePortraitClick. The uid stored by bindData is what that later click opens.
 */
package com.quavatro.cyvozo.business.room.guard.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 普通守护中的普通模式
 */
public class GuardUserListCommonHolder extends BaseRecycleViewHolder<GuardUserEntity> implements View.OnClickListener {

    /**
     * Set on each bind and read on click, so a recycled holder always opens the user it last
     * showed.
     */
    private int uid;
    private int type;//守护类型
    private SimpleDraweeView portraitView;
    private SimpleDraweeView guardIconView;
    private TextView nicknameView;
    private ImageView genderView;
    private ImageView levelView;
    private TextView coinConsumeView;
    private TextView remainView;

    public GuardUserListCommonHolder(View itemView, int type) {
        super(itemView);
        this.type = type;
        portraitView = (SimpleDraweeView) itemView.findViewById(R.id.sd_portrait);
        // Only the portrait has this listener, so only it starts the aspect click path.
        portraitView.setOnClickListener(this);
        guardIconView = (SimpleDraweeView) itemView.findViewById(R.id.sd_guard_icon);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        genderView = (ImageView) itemView.findViewById(R.id.img_gender);
        levelView = (ImageView) itemView.findViewById(R.id.img_level);
        coinConsumeView = (TextView) itemView.findViewById(R.id.tv_coin_consume);
        remainView = (TextView) itemView.findViewById(R.id.tv_remain);
    }

    @Override
    public void bindData(GuardUserEntity data, int index) {
        if (data != null) {
            // Stored before any view work so the click handler opens this row's user.
            this.uid = data.uid;
            ImageLoader2.displayBannerDp(data.portrait, portraitView, R.drawable.default_head, 36, 36);
            nicknameView.setText(CommonUtils.getNickOrDefault(data.nick, data.uid));
            CommonUtils.setGenderIcon(genderView, data.gender);
            // Takes gender as well as rank, so whether the level icon shows also depends on
            // gender.
            CommonUtils.hideLevelIcon(levelView, data.rank, data.gender);

            // 剩余天数
            GuardUserEntity.Info guardInfo = data.guard_info;
            // With no guard info the badge and remaining days are hidden and the spend shows "--".
            if (guardInfo == null) {
                guardIconView.setVisibility(View.GONE);
                coinConsumeView.setText("--");
                remainView.setVisibility(View.GONE);
            } else {
                guardIconView.setVisibility(View.VISIBLE);
                ImageLoader2.displayBannerDp(guardInfo.pic, guardIconView, 0, 18, 18);

                long gold = guardInfo.gold;
                // A gold of 0 or less shows "--"; a gold of 1200 shows "1200 音票".
                coinConsumeView.setText(gold > 0 ? gold + " 音票" : "--");

                // 仅在类型 1 时显示剩余天数
                if (type == 1) {
                    remainView.setVisibility(View.VISIBLE);
                    remainView.setText(ResourceUtils.getString(R.string.guard_remain_day, guardInfo.time));
                    // Seven days or fewer turn the text red (#F74048), and more turn it grey
                    // (#999999); time 7 is red and time 8 is grey.
                    remainView.setTextColor(Color.parseColor(guardInfo.time > 7 ? "#999999" : "#F74048"));
                } else {
                    // Hidden for other types so a recycled row from a type-1 list does not keep
                    // stale text.
                    remainView.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Builds the closure state in the order holder, view, join point, which
        // GuardUserListCommonClosure.run relies on. The aspect decides whether the closure runs.
        RoomVisitorAspect.getInstance().aroundOnClick(new GuardUserListCommonClosure(new Object[]{this, view, Factory.makeJP(onClickPointcut, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    private static JoinPoint.StaticPart onClickPointcut;

    static {
        // Runs once at class load, before any instance can be clicked, so onClickPointcut is never
        // null inside onClick.
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("GuardUserListCommonHolder.java", GuardUserListCommonHolder.class);
        // Describes onClick as a public void method taking one View, and the join point made in
        // onClick refers to this description.
        onClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.guard.adapter.holder.GuardUserListCommonHolder", "android.view.View", "v", "", "void"), 85);
    }

    /**
     * Static and package-visible so GuardUserListCommonClosure can call it with the holder passed
     * in explicitly.
     */
    static final void handlePortraitClick(GuardUserListCommonHolder guardUserListCommonHolder, View v, JoinPoint joinPoint) {
        // Rapid repeat taps on the same view return early, so only one profile screen opens.
        if (ClickUtils.isFastDoubleClick(v)) return;

        switch (v.getId()) {
            case R.id.sd_portrait:
                // Uses the uid from the most recent bindData.
                DMGT.openOtherUserHome(guardUserListCommonHolder.getContext(), guardUserListCommonHolder.uid);
                break;
        }
    }
}
