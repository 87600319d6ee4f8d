/*
 * Dialog listing the PK ranking for one liver uid, loaded in pages of 30 through
 * RoomPKRankListPresenter. The presenter reports the first page through onRankingLoaded and later
 * pages through onRankingRefreshed. The loading and hasMore flags gate paging: reaching the last
 * row while scrolling is idle requests the next page, starting from the current item count. Taps
 * on the empty view pass through RoomVisitorAspect before handleEmptyClick refreshes. While
 * attached, the dialog listens on EventBus and closes on any ReloadSignal, and show and dismiss
 * keep the room's dialog-showing flag in step.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roompk.contract.PkRankingContract;
import com.quavatro.cyvozo.business.room.roompk.presenter.RoomPKRankListPresenter;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomPKRankListAdapter;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RankingListDialog extends CommonDialog implements PkRankingContract.RankingCallback, RoomPKRankListAdapter.OnItemClickListener {
    private CyvoZoBaseActivity activity;
    private InkeLoadingView loadingView;
    private View emptyView;
    private RecyclerView recyclerView;
    private int liverUid;
    private boolean hasMore;
    private boolean loading;
    private RoomPKRankListAdapter adapter;
    private RoomPKRankListPresenter presenter;
    private boolean isHost;
    private boolean isMySide;

    public RankingListDialog(Context context, int liver_uid, boolean isHost, boolean isMySide) {
        super(context, R.style.room_crowd_dialog);
        // The context must be an CyvoZoBaseActivity; any other context fails this cast.
        activity = (CyvoZoBaseActivity) context;
        liverUid = liver_uid;
        this.isHost = isHost;
        this.isMySide = isMySide;
        setOwnerActivity(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_room_pk_rankinglist, null));
        // Landscape and portrait get different fixed heights; any other orientation keeps the
        // style's size.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getAttributes().width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_306);
            getWindow().getAttributes().height = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_300);
        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getAttributes().width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_306);
            getWindow().getAttributes().height = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_510);
        }
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        initViews();

    }

    private void initViews() {
        // The presenter must exist before refresh, called at the end of this method, loads the
        // first page.
        presenter = new RoomPKRankListPresenter(this);
        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        emptyView = findViewById(R.id.list_emptyview);
        // Sends empty-view taps to onClick, so tapping the placeholder reloads the list.
        emptyView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.crowd_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True only when scrolling has stopped with the adapter's last item visible; for
                // example, 30 items with position 29 visible.
                boolean loadMore = newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
                // The loading flag blocks a second request while one is in flight, and an empty
                // adapter never pages.
                if (loadMore && RankingListDialog.this.hasMore && !RankingListDialog.this.loading && RankingListDialog.this.adapter != null && !CollectionUtils.isEmpty(RankingListDialog.this.adapter.getItems())) {
                    RankingListDialog.this.loadMore();
                }
            }
        });
        refresh();
    }

    public void refresh() {
        // Set before the request so scrolling cannot start loadMore until onRankingLoaded clears
        // the flag.
        loading = true;
        loadingView.show();
        emptyView.setVisibility(View.GONE);
        //第一页获取的去
        presenter.loadFirstPage(liverUid, 0, 30);
    }

    public void loadMore() {
        loading = true;
        // The offset is the number of rows already shown, so with 30 rows the next request starts
        // at 30. This needs a non-null adapter, which the scroll listener checks.
        presenter.loadMorePage(liverUid, adapter.getItems().size(), 30);
    }

    @Override
    public void onRankingLoaded(ArrayList<PKRankingListModel.PKModel> users) {
        loadingView.hide();
        loading = false;
        // Reset first, so only a full page below turns paging back on.
        hasMore = false;
        if (CollectionUtils.isEmpty(users)) {
            if (adapter != null) {
                //清除点数据
                adapter.removeAllItems();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // A full page of 30 means more rows may exist; a shorter page ends paging.
            if (users.size() >= 30) {
                hasMore = true;
            }

            // Created lazily on the first non-empty page; the new list replaces the earlier rows
            // instead of adding to them.
            ensureAdapter();
            adapter.setItems(users);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRankingRefreshed(ArrayList<PKRankingListModel.PKModel> users) {
        // hasMore stays true after a full page, so the next scroll to the end asks again.
        loading = false;
        if (CollectionUtils.isEmpty(users)) {
            hasMore = false;
        } else {
            if (users.size() < 30) {
                hasMore = false;
            }
            // Appended to the rows already shown. adapter is non-null here because the scroll
            // listener only calls loadMore once the adapter exists.
            adapter.addItems(users);
        }
    }

    public void ensureAdapter() {
        if (adapter == null) {
            adapter = new RoomPKRankListAdapter(getContext(), isHost, isMySide);
            adapter.setItems(new ArrayList<PKRankingListModel.PKModel>());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // AspectJ-woven: the click runs through the visitor aspect
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The state order, dialog then view then join point, must match what
        // RankingListClickClosure.run unpacks.
        Object[] args = new Object[]{this, v, joinPoint};
        aspect.aroundOnClick(new RankingListClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        // Runs when the class loads, so onClickJoinPoint is set before any onClick builds a join
        // point.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("RankingListDialog.java", RankingListDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.dialog.RankingListDialog", "android.view.View", "v", "", "void"), 161);
    }

    static final void handleEmptyClick(RankingListDialog dialog, View v, JoinPoint joinPoint) {
        // Only the empty view is handled; other ids fall through with no action.
        switch (v.getId()) {
            case R.id.list_emptyview:
                dialog.refresh();
                break;
        }
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver on the main thread; any
     * ReloadSignal closes the dialog.
     */
    public void onEventMainThread(ReloadSignal event) {
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // The guard keeps a reattach from registering twice; onDetachedFromWindow undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        // The shared flag is only set while in a room, and dismiss clears it under the same check.
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) RoomUserInfoManager.getInstance().setDialogShowing(false);
    }

    @Override
    public void onItemClick(PKRankingListModel.PKModel data) {
        // Null items are ignored, and when RoomManager.isCreator() is true the tap does nothing.
        // Otherwise the dialog closes before that user's home page opens.
        if (data != null && !RoomManager.isCreator()) {
            dismiss();
            DMGT.openOtherUserHome((Context) activity, data.id);
        }
    }
}
