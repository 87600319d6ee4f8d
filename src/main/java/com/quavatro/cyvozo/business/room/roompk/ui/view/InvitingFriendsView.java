/*
 * Screen inside the PK dialog that lists friends who can be invited, shows an energy bar of three
 * lightning icons and closes on back. A presenter supplied later through setPresenter does the
 * loading: setPresenter and refreshFriends request energy, pull-to-refresh requests the friend
 * list, and results come back through the PkListContract.InvitingView callbacks. The friends list
 * is created once and refilled in place on each result, and the adapter calls back into
 * inviteFriend. Every presenter call assumes setPresenter has already run.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.roompk.contract.PkListContract;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingRejectEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.presenter.InvitingFriendPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.adapter.InvitingFriendAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class InvitingFriendsView extends FrameLayout implements PkListContract.InvitingView {

    private final String TAG = InvitingFriendsView.class.getName();
    Context context;
    private InvitingFriendPresenter presenter;
    private ImageView backButton;
    private TextView titleText;
    private FlingSpeedRecycleView friendsRecycler;
    private TextView pullTipText;
    private TextView noDataText;
    private InvitingFriendAdapter friendAdapter;
    private ArrayList<InvitingFriendsEntity.FriendsBean> friends = new ArrayList<>();
    private RankingPullToRefresh refreshLayout;
    private ImageView lightning1, lightning2, lightning3;
    /**
     * Energy icons in fill order: index 0 is lightning3 and index 2 is lightning1, as set up in
     * initViews.
     */
    private ImageView[] lightningViews = new ImageView[3];
    public SelectAreaEntity.AreaBean area;
    /**
     * Time in ms of the last pull-to-refresh that was not treated as a repeat; it starts at 0.
     */
    private long lastRefreshTime;

    public InvitingFriendsView(@NonNull Context context, SelectAreaEntity.AreaBean area) {
        super(context);
        this.context = context;
        this.area = area;
        // Inflates straight into this FrameLayout, with attachToRoot true, before initViews looks
        // up the child views.
        LayoutInflater.from(context).inflate(R.layout.layout_iniviting_friend, this, true);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_pk_back);
        titleText = (TextView) findViewById(R.id.iv_pk_title);
        titleText.setText(ResourceUtils.getString(R.string.room_pk_friend_pk));

        backButton.setOnClickListener(new InvitingFriendsView$1(this));
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        pullTipText = (TextView) findViewById(R.id.tv_pull_fresh_tip);
        pullTipText.setText(ResourceUtils.getString(R.string.room_pk_only_playing));

        friendsRecycler = (FlingSpeedRecycleView) findViewById(R.id.lv_invitingfriends);
        friendAdapter = new InvitingFriendAdapter(context, InvitingFriendsView.this);
        friendAdapter.setItems(friends);
        friendsRecycler.setFlingSpeedY(0.7);
        friendsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        friendsRecycler.setLayoutManager(layoutManager);
        // A change duration of zero makes a refill through notifyDataSetChanged swap rows without
        // an animated change.
        friendsRecycler.getItemAnimator().setChangeDuration(0);

        lightning1 = (ImageView) findViewById(R.id.iv_lighting1);
        lightning2 = (ImageView) findViewById(R.id.iv_lighting2);
        lightning3 = (ImageView) findViewById(R.id.iv_lighting3);

        // Reversed order, so filling indexes 0 upward lights lightning3 first, then lightning2,
        // then lightning1.
        lightningViews[0] = lightning3;
        lightningViews[1] = lightning2;
        lightningViews[2] = lightning1;

        refreshLayout = (RankingPullToRefresh) findViewById(R.id.pull_refresh);
        refreshLayout.setPtrHandler(new RefreshPositionChecker(getContext(), refreshLayout) {
            @Override
            public void onRefreshStarted(PtrFrameLayout frame) {
                Logger.info(TAG, "onRefreshBegin");
                // A refresh that starts less than 1000 ms after the last recorded one calls
                // autoRefresh and keeps the old timestamp; for example, last 10,000 ms and now
                // 10,400 ms gives 400 < 1000. Otherwise the current time is recorded. The friend
                // list is requested in both cases.
                if (-1 != lastRefreshTime && Math.abs(System.currentTimeMillis() - lastRefreshTime) < 1000) {
                    refreshLayout.autoRefresh();
                } else {
                    lastRefreshTime = System.currentTimeMillis();
                }
                presenter.loadInvitingFriends();
            }
        });

        friendsRecycler.setAdapter(friendAdapter);
    }

    @Override
    public void setInvitingFriends(InvitingFriendsEntity invitingFriendEntity) {
        // Passes the friend list on; a null or empty list leads to the no-data state.
        List<InvitingFriendsEntity.FriendsBean> availableBeens = invitingFriendEntity.getFriends();
        setInvitingFriendData(availableBeens);
    }

    /**
     * 数据不为空则设置数据，为空则显示暂时没有PK好友
     */
    private void setInvitingFriendData(List<InvitingFriendsEntity.FriendsBean> availableBeens) {
        // Null and empty are treated alike: the list is hidden, the no-data text is shown, and the
        // old rows stay in friends.
        if (availableBeens == null || availableBeens.isEmpty()) {
            setNoData();
        } else {
            noDataText.setVisibility(GONE);
            refreshLayout.setVisibility(VISIBLE);

            // Ends the pull-to-refresh spinner before the rows are replaced.
            refreshLayout.refreshComplete();
            // Clears and refills the same list object that initViews gave to the adapter's
            // setItems, instead of assigning a new list, then redraws every row.
            friends.clear();
            friends.addAll(availableBeens);
            friendAdapter.notifyDataSetChanged();
        }

    }

    public void showReject(InvitingRejectEntity invitingRejectEntity) {

    }

    public void inviteFriend(int invitee_id, int index) {
        // The row index travels to the presenter together with the friend id.
        presenter.inviteFriend(invitee_id, index);
    }

    public void setPresenter(InvitingFriendPresenter presenter) {
        this.presenter = presenter;
        // Energy is requested with 0 as soon as the presenter is set; refreshFriends requests it
        // with 1.
        this.presenter.loadPkEnergy(0);
    }

    @Override
    public void setNoData() {
        refreshLayout.setVisibility(GONE);
        noDataText.setVisibility(VISIBLE);
    }

    @Override
    public void setPk() {
        // Forwards to the adapter's sendInvite; this view keeps no invite state of its own.
        friendAdapter.sendInvite();
    }

    public void refreshFriends() {
        presenter.loadPkEnergy(1);
    }

    /**
     * 根据当前能量值改变pk能量条
     */
    @Override
    public void onInviteAccepted(int currentEnergy) {
        //定义当前能量值下所有能量条底色为“空”
        for (int i = 0; i < lightningViews.length; i++) {
            lightningViews[i].setBackgroundResource(R.drawable.lightning_empty);
        }
        //根据当前能量值刷新对应能量条底色为“满”
        for (int i = 0; i < currentEnergy; i++) {
            // currentEnergy must lie between 0 and 3, the length of lightningViews. For example, 2
            // fills lightning3 and lightning2 and leaves lightning1 empty.
            lightningViews[i].setBackgroundResource(R.drawable.lightning_full);
        }
    }

    @Override
    public void onInviteDeclined(int index) {
        // index goes to getChildAt, so it counts among the recycler's currently attached child
        // views. That row's invite button is then given the sent text, turned gray and disabled.
        TextView tv = (TextView) friendsRecycler.getChildAt(index).findViewById(R.id.tv_invited_friend);
        tv.setText("已发送");
        tv.setBackgroundResource(R.drawable.inviting_friend_gray_corners);
        tv.setEnabled(false);
    }
}
