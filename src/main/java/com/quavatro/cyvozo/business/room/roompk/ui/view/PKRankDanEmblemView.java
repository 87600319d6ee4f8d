/*
 * Small PK rank emblem that shows a star image and a rank image for one PKRankingMedalEntity and
 * opens that user's PK rank dialog on tap. setupEmblemInfo fills the views and keeps the entity
 * for the click, and taps are ignored until setCanClick(true) is called. onClick wraps the tap in
 * a join point for VisitorChecker.aroundOnClick. onEmblemClick holds the tap logic: it drops fast
 * repeat taps, sends visitors to login and otherwise shows the dialog.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingMedalEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PKRankDanEmblemView extends CustomBaseViewLinear implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    private LinearLayout starLayout;
    private SimpleDraweeView starImage;
    private SimpleDraweeView starOneImage;
    private TextView xText;
    private TextView starNumText;
    private SimpleDraweeView packetImage;
    private PKRankingMedalEntity entity;
    /**
     * Starts false, so the emblem ignores taps until setCanClick(true) is called.
     */
    private Boolean canClick = false;

    static {
        initStaticParts();
    }

    public PKRankDanEmblemView(Context context) {
        super(context);
    }

    public PKRankDanEmblemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PKRankDanEmblemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanClick(Boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    protected int getLayoutId() {
        // The layout returned here must contain every id that initViews looks up.
        return R.layout.layout_rankdan_emblem_small;
    }

    @Override
    protected void initViews() {
        // The whole emblem is the click target, and this view is its own listener.
        this.setClickable(true);
        setOnClickListener(this);
        setOrientation(VERTICAL);
        starLayout = (LinearLayout) findViewById(R.id.rankdan_star_layout);
        starImage = (SimpleDraweeView) findViewById(R.id.rankdan_star_image);
        starOneImage = (SimpleDraweeView) findViewById(R.id.rankdan_star_one_image);
        xText = (TextView) findViewById(R.id.rankdan_X_text);
        starNumText = (TextView) findViewById(R.id.rankdan_stat_num_text);
        packetImage = (SimpleDraweeView) findViewById(R.id.toc_red_packet_image);
    }

    public void setupEmblemInfo(PKRankingMedalEntity entity) {
        // entity must be non-null. It is also kept for onEmblemClick, which reads its uid.
        this.entity = entity;
        // star_show_type 1 shows a single star image next to xText and the star count; for
        // example, a count of 3 shows one star and 3. Any other value shows only starImage loaded
        // from star_res.
        if (entity.getStar_show_type() == 1) {
            starImage.setVisibility(GONE);
            starOneImage.setVisibility(VISIBLE);
            xText.setVisibility(VISIBLE);
            starNumText.setVisibility(VISIBLE);
            // Resource keys are turned into image paths by EnterRoomResManager before the images
            // are loaded.
            String starurl = EnterRoomResManager.getInstance().getResPath(entity.getStar_res());
            starOneImage.setImageURI(starurl);
            starNumText.setText(String.valueOf(entity.getStar_num()));
        } else {
            starImage.setVisibility(VISIBLE);
            starOneImage.setVisibility(GONE);
            xText.setVisibility(GONE);
            starNumText.setVisibility(GONE);

            String starurl = EnterRoomResManager.getInstance().getResPath(entity.getStar_res());
            starImage.setImageURI(starurl);
        }
        String packurl = EnterRoomResManager.getInstance().getResPath(entity.getRank_res());
        packetImage.setImageURI(packurl);
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorChecker.newInstance().aroundOnClick(new PkRankDanEmblemViewClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));

    }

    static final void onEmblemClick(PKRankDanEmblemView emblemView, View v, JoinPoint joinPoint) {
        // Three gates run in order: canClick, then ClickUtils.isFastClick for the view, then
        // visitor status. A visitor is sent to login with source LIVE_ROOM instead of seeing the
        // dialog.
        if (emblemView.canClick) {
            if (!ClickUtils.isFastClick(v)) {
                if (UserManager.getInstance().isVisitor()) {
                    ServiceCenter.get(LoginService.class).openLoginFrom(emblemView.getContext(), "LIVE_ROOM");
                } else {
                    // Needs an Activity context and an earlier setupEmblemInfo call, since entity
                    // is null until then.
                    DMGT.showPkRankDialog((Activity) emblemView.getContext(), emblemView.entity.getUid());
                }
            }
        }
    }

    private static void initStaticParts() {
        // Runs once from the static block, so the static part exists before the first onClick.
        Factory factory = new Factory("PKRankDanEmblemView.java", PKRankDanEmblemView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.view.PKRankDanEmblemView", "android.view.View", "v", "", "void"), 97);
    }

}
