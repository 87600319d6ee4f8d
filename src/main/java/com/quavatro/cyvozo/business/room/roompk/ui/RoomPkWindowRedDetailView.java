/*
 * Shows the opponent user's name, a follow button and a rank emblem inside a PK window. A
 * presenter, set through setPresenter, supplies the opponent; until it is set, clicks and medal
 * events do nothing. While the view is attached to a window it listens on the default EventBus.
 * Medal-list events set the emblem's content, tag and visibility, and visibility events then use a
 * non-null tag as the sign that a medal may be shown. Tapping the view fetches the opponent's
 * relation over the network and reposts it as a UserEvent. showTip stores the relation string that
 * the follow button later uses to choose onMatch or onStart.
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

public class RoomPkWindowRedDetailView extends RelativeLayout implements PkWindowContract.PkTipView {
    private TextView nameView;
    private TextView followView;
    private PkWindowContract.PkWindowPresenter presenter;
    private String relation;
    private PKRankDanEmblemView emblemView;
    /**
     * Holds the relation lookups started by taps on the view; hideTip clears them, and detaching
     * from the window does not.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Last value received from a PkVisibility event; it starts as true, so the emblem can appear
     * before any such event arrives.
     */
    private Boolean showEmblem = true;

    public RoomPkWindowRedDetailView(Context context) {
        super(context);
        initViews();
    }

    public RoomPkWindowRedDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoomPkWindowRedDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from calling register(this) a second time
        // on the same bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here pairs with the register in onAttachedToWindow, so the bus stops
        // delivering medal and visibility events to a detached view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a list of exactly two medals is searched; the entry whose uid equals the opponent's uid
     * sets up the emblem. For example, a list of three medals, or two medals with no matching uid,
     * falls through to the hide at the end.
     */
    public void onEventMainThread(PkMedalList medals) {
        // This early return leaves the emblem as it was, unlike the fall-through at the end, which
        // hides it.
        if (CollectionUtils.isEmpty(medals.medals)
                || presenter == null
                || presenter.getWindowModel() == null) {
            return;
        }
        PKUserInfo info = presenter.getWindowModel().getOpponentUser();
        if (medals.medals != null && medals.medals.size() == 2 && info != null) {
            for (int i = 0; i < medals.medals.size(); i++) {
                PKRankingMedalEntity entity = medals.medals.get(i);
                if (entity != null && entity.getUid() == info.getUid()) {
                    emblemView.setupEmblemInfo(entity);
                    emblemView.setCanClick(info.isMineSide());
                    // The emblem shows only when show_info is 1, the cached roundIndex is 5 and
                    // the opponent is on the user's side; even then showEmblem can keep it hidden.
                    if (entity.getShow_info() == 1
                            && PkMedalCache.getInstance().roundIndex == 5
                            && info.isMineSide()) {
                        emblemView.setVisibility(showEmblem ? VISIBLE : GONE);
                        // The tag keeps the matched entity; the PkVisibility handler reads a
                        // non-null tag as permission to show the emblem again.
                        emblemView.setTag(entity);
                    } else {
                        emblemView.setVisibility(GONE);
                        emblemView.setTag(null);
                    }
                    // Returning here skips the hide below once a matching medal has been handled.
                    return;
                }
            }
        }
        emblemView.setVisibility(GONE);
        emblemView.setTag(null);
    }

    /**
     * The emblem becomes visible only if the event says visible, a medal was tagged earlier, the
     * cached medalCount is 1 and roundIndex is 5; any other case hides it.
     */
    public void onEventMainThread(PkVisibility event) {
        showEmblem = event.visible;
        if (showEmblem && emblemView.getTag() != null
                && PkMedalCache.getInstance().medalCount == 1
                && PkMedalCache.getInstance().roundIndex == 5) {
            emblemView.setVisibility(View.VISIBLE);
        } else {
            emblemView.setVisibility(View.GONE);
        }
    }

    /**
     * Every constructor calls this. The layout is inflated with attachToRoot true, so the
     * findViewById calls below find children of this view.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_pk_red_detail_layout, this, true);
        setOnClickListener(v -> {
            if (ClickUtils.isFastClick(v)) {
                return;
            }
            if (presenter != null
                    && presenter.getWindowModel() != null
                    && presenter.getWindowModel().getOpponentUser() != null) {
                PKUserInfo pkUserInfo = presenter.getWindowModel().getOpponentUser();
                // No lookup is made when the opponent's id equals the current user's uid.
                if (pkUserInfo.id != UserManager.getInstance().getUid()) {
                    // The filter drops null, failed or data-less responses, so doOnNext always has
                    // data. A relation of "following" or "mutual" marks the opponent as followed.
                    // The empty error callback swallows failures; without it, RxJava would report
                    // an unhandled error.
                    Subscription subscription = RoomPkNetManager.getUserRelations(pkUserInfo.getUid())
                            .filter(rsp -> rsp != null && rsp.isSuccess() && rsp.getData() != null)
                            .doOnNext(rsp -> {
                                UserRelationEntity userRelationEntity = rsp.getData();
                                pkUserInfo.relation = userRelationEntity.relation;
                                pkUserInfo.isFollowing = pkUserInfo.relation != null && (
                                        TextUtils.equals("following", pkUserInfo.relation)
                                                || TextUtils.equals("mutual", pkUserInfo.relation)
                                );
                                EventBus.getDefault().post(new UserEvent(pkUserInfo, true, true));
                            })
                            .subscribe(rsp -> { }, throwable -> { });
                    // The subscription is kept so that hideTip can cancel a lookup that is still
                    // running.
                    subscriptions.add(subscription);
                }
            }
        });
        nameView = (TextView) findViewById(R.id.name);
        followView = (TextView) findViewById(R.id.follow);
        // The action depends on the relation last passed to showTip: "following" or "mutual" calls
        // onMatch, while the literal string "null" or "befollow" calls onStart. Any other value,
        // including a relation that was never set, does nothing.
        followView.setOnClickListener(v -> {
            if (presenter == null || !ClickUtils.canClick(v)) {
                return;
            }
            if ("following".equals(relation) || "mutual".equals(relation)) {
                presenter.onMatch();
            } else if ("null".equals(relation) || "befollow".equals(relation)) {
                presenter.onStart();
            }

        });
        emblemView = (PKRankDanEmblemView) findViewById(R.id.pk_rank_dan_view);
    }

    public void setPresenter(PkWindowContract.PkWindowPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Name and follow views are hidden only when a presenter has already been set.
     */
    public void hideViews() {
        if (presenter != null) {
            nameView.setVisibility(GONE);
            followView.setVisibility(GONE);
        }
    }

    /**
     * A null relation is ignored and the previous one is kept. For "null" and "befollow" only the
     * text changes, so a follow view hidden by an earlier call stays hidden. Any relation not
     * listed also hides the button.
     */
    @Override
    public void showTip(String relatin) {
        if (relatin != null) {
            this.relation = relatin;
            if (followView != null) {
                switch (relatin) {
                    case "null":
                    case "befollow":
                        followView.setText("关注");
                        break;
                    case "mutual":
                    case "following":
                        followView.setVisibility(GONE);
                        followView.setText("已关注");
                        break;
                    default:
                        followView.setVisibility(GONE);
                        break;
                }
            }
        }
    }

    /**
     * clear() unsubscribes pending lookups but leaves the composite usable, so later taps can
     * still add new ones.
     */
    @Override
    public void hideTip() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }
}
