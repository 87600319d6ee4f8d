/*
 * Rank emblem for the live room's creator that decides its own visibility and fetches its own
 * data. It starts hidden. refreshVisibility shows it only when PkMedalCache.medalCount is 0,
 * canClick is true and the stored entity has show_info 1, and it loads data when no entity is
 * stored yet. Data is looked up in PkMedalCache first and otherwise requested from
 * RankDanPresenter, whose result arrives in setupRankDanView; PkMedalList and PkVisibility events
 * feed the same path. The entity is kept both as the view tag and in entity, and the tag drives
 * visibility.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.event.PkMedalList;
import com.quavatro.cyvozo.business.room.roompk.event.PkVisibility;
import com.quavatro.cyvozo.business.room.roompk.manager.PkMedalCache;
import com.quavatro.cyvozo.business.room.roompk.presenter.RankDanPresenter;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RankDanViewProxy extends CustomBaseViewLinear implements View.OnClickListener, RankDanPresenter.RankDanView {

    private static JoinPoint.StaticPart onClickStaticPart;
    /**
     * Starts true and is changed only by PkVisibility events; here it gates visibility, not taps.
     */
    private Boolean canClick = true;
    private LinearLayout starLayout;
    private SimpleDraweeView starImage;
    private SimpleDraweeView starOneImage;
    private TextView xText;
    private TextView starNumText;
    private SimpleDraweeView packetImage;
    private RankDanPresenter presenter;
    private LiveModel liveModel;
    private PKRankingMedalEntity entity;

    static {
        initStaticParts();
    }

    public RankDanViewProxy(Context context, LiveModel mLiveModel) {
        super(context);
        // Hidden until refreshVisibility finds an entity that may be shown.
        setVisibility(GONE);
        setOrientation(VERTICAL);
        setClickable(true);
        setOnClickListener(this);
        // The presenter reports back through the RankDanView callback setupRankDanView.
        presenter = new RankDanPresenter(this);
        liveModel = mLiveModel;
    }

    public void refreshVisibility() {
        // For example, medalCount 0, canClick true and a tag entity with show_info 1 make the view
        // visible. Any other show_info, a nonzero medalCount or canClick false hides it.
        if (PkMedalCache.getInstance().medalCount == 0 && canClick) {
            // No tag means no entity has been set up yet, so data is loaded instead of visibility
            // being changed.
            if (getTag() != null) {
                if (((PKRankingMedalEntity) getTag()).getShow_info() == 1) {
                    // Visibility changes are posted to the view's message queue rather than
                    // applied at once.
                    post(() -> {
                        Log.e("RankDanViewProxy", "tom run: VISIBLE");
                        setVisibility(VISIBLE);
                    });
                } else {
                    post(() -> {
                        Log.e("RankDanViewProxy", "tom run: GONE");
                        setVisibility(GONE);
                    });
                }
            } else {
                // getRankDanListFormNet can call refreshVisibility again, but only after
                // setupEmblemInfo has set a tag, so that call does not come back to this branch.
                getRankDanListFormNet();
            }
        } else {
            Log.e("RankDanViewProxy", "refreshVisibility: PKRankDanDataManager.getInstance().rankdanType:" + PkMedalCache.getInstance().medalCount + " getTag():" + getTag());
            post(() -> {
                Log.e("RankDanViewProxy", "tom run: GONE");
                setVisibility(GONE);
            });
        }
    }

    public void getRankDanListFormNet() {
        // Without a creator there is no id to look up, so nothing is loaded and the view keeps its
        // current visibility.
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        // Cache lookup for the single creator id. Only exactly one non-null result is used;
        // anything else is fetched through the presenter.
        List<PKRankingMedalEntity> list = PkMedalCache.getInstance().getMedals(new int[]{liveModel.creator.id});
        if (list.size() == 1 && list.get(0) != null) {
            setupEmblemInfo(list.get(0));
            refreshVisibility();
        } else {
            presenter.fetchRankDan(liveModel.creator.id);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_rankdan_packet_proxy;
    }

    @Override
    protected void initViews() {
        starImage = (SimpleDraweeView) findViewById(R.id.rankdan_star_image);
        packetImage = (SimpleDraweeView) findViewById(R.id.toc_red_packet_image);
        starLayout = (LinearLayout) findViewById(R.id.rankdan_star_layout);
        starOneImage = (SimpleDraweeView) findViewById(R.id.rankdan_star_one_image);
        xText = (TextView) findViewById(R.id.rankdan_X_text);
        starNumText = (TextView) findViewById(R.id.rankdan_stat_num_text);
    }

    /**
     * 根据段位信息设置星级和段位图片
     */
    private void setupEmblemInfo(PKRankingMedalEntity entity) {
        // The tag is set even for null, which makes the next refreshVisibility load data again.
        setTag(entity);
        this.entity = entity;
        if (entity != null) {
            // Same star rule as PKRankDanEmblemView: type 1 shows a single star with xText and the
            // count, and other values show only the star image.
            if (entity.getStar_show_type() == 1) {
                starImage.setVisibility(GONE);
                starOneImage.setVisibility(VISIBLE);
                xText.setVisibility(VISIBLE);
                starNumText.setVisibility(VISIBLE);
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
    }

    @Override
    public void setupRankDanView(List<PKRankingMedalEntity> entities) {
        // Every result is stored in the cache, whatever its size.
        PkMedalCache.getInstance().addMedals(entities);
        // A single entity is used directly. Otherwise the cache is asked for the creator, and a
        // match is shown without a visibility refresh; this path needs liveModel.creator to be
        // non-null.
        if (entities != null && entities.size() == 1) {
            setupEmblemInfo(entities.get(0));
            refreshVisibility();
        } else {
            List<PKRankingMedalEntity> list = PkMedalCache.getInstance().getMedals(new int[]{liveModel.creator.id});
            if (list.size() == 1 && list.get(0) != null) {
                setupEmblemInfo(list.get(0));
            }
        }
    }

    public void onEventMainThread(PkMedalList event) {
        // An empty medal list is ignored.
        if (!CollectionUtils.isEmpty(event.medals)) {
            PkMedalCache.getInstance().addMedals(event.medals);
            if (event.medals != null && event.medals.size() == 1) {
                // setupRankDanView adds the medals to the cache again and runs refreshVisibility
                // itself, so the single-medal case refreshes twice.
                setupRankDanView(event.medals);
                refreshVisibility();
            } else {
                List<PKRankingMedalEntity> list = PkMedalCache.getInstance().getMedals(new int[]{liveModel.creator.id});
                if (list.size() == 1 && list.get(0) != null) {
                    setupEmblemInfo(list.get(0));
                }
                refreshVisibility();
            }
        }
    }

    public void onEventMainThread(PkVisibility event) {
        // The event's visible flag becomes canClick, and visibility is then recomputed.
        canClick = event.visible;
        Log.e("RankDanViewProxy", "onEventMainThread: " + canClick);
        refreshVisibility();
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorChecker.newInstance().aroundOnClick(new RankDanViewProxyClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

    static final void onRankDanClick(RankDanViewProxy proxy, View v, JoinPoint joinPoint) {
        // Unlike PKRankDanEmblemView, taps here do not check canClick and are dropped only as fast
        // repeats. The dialog uses the creator id from liveModel, so liveModel and its creator
        // must be set, and the context must be an Activity.
        if (!ClickUtils.isFastClick(v)) {
            if (UserManager.getInstance().isVisitor()) {
                ServiceCenter.get(LoginService.class).openLoginFrom(proxy.getContext(), "LIVE_ROOM");
            } else {
                DMGT.showPkRankDialog((Activity) proxy.getContext(), proxy.liveModel.creator.id);
            }
        }
    }

    private static void initStaticParts() {
        // Runs once from the static block, so the static part exists before the first onClick.
        Factory factory = new Factory("RankDanViewProxy.java", RankDanViewProxy.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.view.RankDanViewProxy", "android.view.View", "v", "", "void"), 180);
    }

}
