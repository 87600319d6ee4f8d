/*
 * Shows the own-side user's panel in a PK window: a name, a follow button and a rank emblem. Medal
 * data and emblem visibility arrive as EventBus events while the view is attached. The emblem's
 * tag holds the medal only when it qualifies, and the visibility event reads that tag later.
 * Tapping the panel fetches relation data for the shown user and broadcasts it. The follow button
 * calls presenter actions chosen by the relation last passed to showTip, and hideTip cancels
 * pending requests.
 */
package com.quavatro.cyvozo.business.room.roompk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.event.PkMedalList;
import com.quavatro.cyvozo.business.room.roompk.event.PkVisibility;
import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.UserRelationEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.PkMedalCache;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.business.room.roompk.ui.view.PKRankDanEmblemView;
import com.quavatro.cyvozo.mechanism.event.UserEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RoomPkWindowBlueDetailView extends RelativeLayout implements PkWindowContract.PkTipView {

    private PkWindowContract.PkWindowPresenter presenter;
    private TextView              nameView;
    private TextView              followView;
    /**
     * Holds the relation requests started by panel taps, so hideTip can cancel them all at once.
     */
    private CompositeSubscription subscriptions;
    private String                relation;
    private PKRankDanEmblemView   emblemView;
    /**
     * Last value from a PkVisibility event; it starts true, so an emblem can show before any such
     * event arrives.
     */
    private Boolean               canShowEmblem;

    public RoomPkWindowBlueDetailView(Context context) {
        super(context);
        subscriptions = new CompositeSubscription();
        canShowEmblem = true;
        initViews();
    }

    public RoomPkWindowBlueDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        subscriptions = new CompositeSubscription();
        canShowEmblem = true;
        initViews();
    }

    public RoomPkWindowBlueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subscriptions = new CompositeSubscription();
        canShowEmblem = true;
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PkMedalList model) {
        // Does nothing when the list is empty or the presenter or its window model is missing,
        // leaving the emblem as it was.
        if (!CollectionUtils.isEmpty(model.medals) && presenter != null && presenter.getWindowModel() != null) {
            PKUserInfo userInfo = presenter.getWindowModel().getSelfUser();
            // Only a pair of medals is searched, and the first whose uid matches the own-side user
            // wins; for medals with uids 7 and 9 and a user uid of 9, the second is used.
            if (model.medals != null && model.medals.size() == 2 && userInfo != null) {
                for (int i = 0; i < model.medals.size(); i++) {
                    PKRankingMedalEntity medalEntity = model.medals.get(i);
                    if (medalEntity != null && medalEntity.getUid() == userInfo.getUid()) {
                        emblemView.setupEmblemInfo(medalEntity);
                        emblemView.setCanClick(userInfo.isMineSide());
                        // The medal qualifies only if show_info is 1, the cached round index is 5
                        // and isMineSide is true. It is then tagged even when canShowEmblem
                        // currently keeps it hidden.
                        if (medalEntity.getShow_info() == 1 && PkMedalCache.getInstance().roundIndex == 5
                                && userInfo.isMineSide()) {
                            emblemView.setVisibility(canShowEmblem ? VISIBLE : GONE);
                            emblemView.setTag(medalEntity);
                        } else {
                            emblemView.setVisibility(GONE);
                            emblemView.setTag(null);
                        }
                        return;
                    }
                }
            }
            // Reached when the list is not a pair or no medal matches, so any emblem shown earlier
            // is cleared.
            emblemView.setVisibility(GONE);
            emblemView.setTag(null);
        }
    }

    public void onEventMainThread(PkVisibility event) {
        canShowEmblem = event.visible;
        // Showing needs a tag, which the medal handler sets only for a qualifying medal, plus a
        // cached medal count of 1 and round index 5; any other case hides the emblem.
        if (canShowEmblem && emblemView.getTag() != null && PkMedalCache.getInstance().medalCount == 1
                && PkMedalCache.getInstance().roundIndex == 5) {
            emblemView.setVisibility(VISIBLE);
        } else {
            emblemView.setVisibility(GONE);
        }
    }

    private void initViews() {
        View viewRoot = LayoutInflater.from(getContext()).inflate(R.layout.room_pk_blue_detail_layout, this, true);
        // viewRoot is this view, because the layout is inflated with attachToRoot, so the tap
        // covers the whole panel.
        viewRoot.setOnClickListener(v -> {
            if (ClickUtils.isFastDoubleClick(v) || presenter == null ||
                    presenter.getWindowModel() == null || presenter.getWindowModel().getSelfUser() == null) {
                return;
            }
            PKUserInfo info = presenter.getWindowModel().getSelfUser();
            // No relation lookup is done when the shown user is the logged-in user.
            if (info.id == UserManager.getInstance().getUid()) {
                return;
            }
            Subscription requestSubscription = RoomPkNetManager.getUserRelations(info.getUid())
                    .filter(response -> response != null && response.isSuccess() && response.getData() != null)
                    .doOnNext(response -> {
                        UserRelationEntity activity = response.getData();
                        info.relation = activity.relation;
                        // Writes into the shared PKUserInfo, so the window model holds the new
                        // relation; isFollowing is true only for following or mutual.
                        info.isFollowing = info.relation != null && (TextUtils.equals("following", info.relation)
                                || TextUtils.equals("mutual", info.relation));
                        EventBus.getDefault().post(new UserEvent(info, true, true));
                    }).subscribe(response -> { }, throwable -> { });
            subscriptions.add(requestSubscription);
        });
        nameView = (TextView) viewRoot.findViewById(R.id.name);
        followView = (TextView) viewRoot.findViewById(R.id.follow);
        followView.setOnClickListener(v -> {
            if (presenter == null || !ClickUtils.isSingleClick(v)) {
                return;
            }
            // Uses the relation stored by showTip; any value other than these four, null included,
            // leaves the tap without effect.
            if ("following".equals(relation) || "mutual".equals(relation)) {
                presenter.onPkBreak();
            } else if ("null".equals(relation) || "befollow".equals(relation)) {
                presenter.onMatchCancel();
            }
        });
        emblemView = (PKRankDanEmblemView) viewRoot.findViewById(R.id.pk_rank_dan_view);
    }

    public void setPresenter(PkWindowContract.PkWindowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void hideTip() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    public void hideViews() {
        nameView.setVisibility(GONE);
        followView.setVisibility(GONE);
    }

    @Override
    public void showTip(String relation) {
        this.relation = relation;
        if (followView == null) {
            return;
        }
        // following and mutual set one label and hide the button. null and befollow set another
        // label without touching visibility, so a button hidden by hideViews stays hidden. Any
        // other value hides it.
        switch (relation) {
            case "following":
            case "mutual":
                followView.setText("\u5df2\u5173\u6ce8");
                followView.setVisibility(GONE);
                break;
            case "null":
            case "befollow":
                followView.setText("\u5173\u6ce8");
                break;
            default:
                followView.setVisibility(GONE);
                break;
        }
    }
}
