/*
 * Shows a centered dialog that loads the room type classes for one live room and lays them out in
 * a four-column grid. The constructor inflates and sizes the window, then initViews creates the
 * presenter and starts the first load. The result arrives in onChangeTypeLoaded, which either
 * fills the adapter or shows an empty view that reloads when tapped. Tapping a class sends its id
 * through the presenter, posts an AudioFriendChangeClassesEvent carrying its name, and closes the
 * dialog. While attached to a window the dialog listens on EventBus, so a ReloadSignal closes it.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.makefriend.contract.ChangeTypeContract;
import com.quavatro.cyvozo.business.audio.makefriend.adapter.MakeFriendChangeTypeAdapter;
import com.quavatro.cyvozo.business.audio.makefriend.presenter.MakeFriendChangeRoomTypePresenter;
import com.quavatro.cyvozo.business.audio.makefriend.model.AudioFriendChangeClassesEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendChangeTypeModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 配对更换房间类型
 */

public class MakeFriendChangeRoomTypeDialog extends CommonDialog implements ChangeTypeContract.ChangeTypeCallback,MakeFriendChangeTypeAdapter.OnItemClickListener {
    /**
     * Needs an CyvoZoBaseActivity as its context. Any other Context throws ClassCastException at
     * the cast below.
     */
    private View emptyView;
    private InkeLoadingView loadingView;
    private RecyclerView roomTypeList;
    private LinearLayoutManager layoutManager;
    private UserCenterDecoration decoration;
    private MakeFriendChangeTypeAdapter adapter;
    private CyvoZoBaseActivity activity;
    private MakeFriendChangeRoomTypePresenter presenter;

    /**
     * Room id used by both presenter calls, the list load and the class submission.
     */
    private String liveId;

    public MakeFriendChangeRoomTypeDialog(Context context, String liveId) {
        super(context, R.style.room_crowd_dialog);
        activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(activity);
        this.liveId = liveId;
        View view = LayoutInflater.from(activity).inflate(R.layout.audio_change_room_type_dialog, null);
        setContentView(view);
        // The window gets a fixed size of 294 by 274 dp, converted to pixels for the screen
        // density.
        this.getWindow().getAttributes().width = DensityUtils.dpToPx(getContext(), 294);
        this.getWindow().getAttributes().height = DensityUtils.dpToPx(getContext(), 274);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.getWindow().setGravity(Gravity.CENTER);

        this.setCanceledOnTouchOutside(true);
        // This runs after setContentView because the findViewById lookups in initViews search the
        // content that was just set.
        initViews();
    }

    private void initViews() {
        presenter = new MakeFriendChangeRoomTypePresenter(this);

        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        emptyView = findViewById(R.id.list_emptyview);
        // The empty view also works as a retry control: onClick sends its taps back to
        // loadFirstPage.
        emptyView.setOnClickListener(this);

        roomTypeList = (RecyclerView) findViewById(R.id.crowd_list);
        ((SimpleItemAnimator) roomTypeList.getItemAnimator()).setSupportsChangeAnimations(false);
        roomTypeList.getItemAnimator().setChangeDuration(0L);
        decoration = new UserCenterDecoration(getContext());
        // Four columns, the same count that UserCenterDecoration uses in pos % 4.
        layoutManager = new GridLayoutManager(getContext(), 4);
        roomTypeList.addItemDecoration(decoration);
        roomTypeList.setLayoutManager(layoutManager);

        // Loading starts in the constructor, so the request goes out before show is called.
        presenter.loadFirstPage(liveId);
    }

    @Override
    public void onChangeTypeLoaded(MakeFriendChangeTypeModel datas) {
        loadingView.hide();
        // A null model, null data, or null or empty classes all count as empty. Old items are
        // cleared so nothing stale stays behind the empty view.
        if (datas == null || datas.data == null || CollectionUtils.isEmpty(datas.data.classes)) {
            if (adapter != null) {
                adapter.removeAllItems();
            }
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
            // The adapter is created on the first non-empty result only, and later loads reuse it.
            initAdapter();
            adapter.setItems(datas.data.classes);
            adapter.notifyDataSetChanged();
        }
    }

    protected void initAdapter() {
        if (adapter == null) {
            adapter = new MakeFriendChangeTypeAdapter(getContext());
            // The adapter starts with an empty list; onChangeTypeLoaded replaces its items right
            // after.
            List<MakeFriendChangeTypeModel.Item> list = new ArrayList();
            adapter.setItems(list);
            roomTypeList.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_emptyview:
                presenter.loadFirstPage(liveId);
                break;
        }
    }

    @Override
    public void onItemClick(MakeFriendChangeTypeModel.Item model) {
        // A null item is ignored and the dialog stays open.
        if (model != null) {
            presenter.sendClassId(model.class_id, liveId);
            // The chosen class name goes to other subscribers through the bus. The dialog then
            // closes without waiting for any reply in this class.
            EventBus.getDefault().post(new AudioFriendChangeClassesEvent(model.name));

            dismiss();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ReloadSignal while the dialog is
     * registered.
     */
    public void onEventMainThread(ReloadSignal event) {
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // EventBus rejects registering the same subscriber twice, so this check guards against
        // repeated attaches. Registration lasts only while the window is attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        // The dialog-showing flag is set only while RoomManager reports being in a room, and
        // dismiss clears it under the same check.
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(false);
        }
    }

    /**
     * The spacing is 3.5 dp. Column 0 gets only a right offset, columns 1 and 2 get both sides,
     * and column 3 gets only a left offset. The outer edges therefore have no gap, and adjacent
     * cells sit 2 × 3.5 = 7 dp apart. Each cell also gets 3 × 3.5 = 10.5 dp below it.
     */
    private static class UserCenterDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public UserCenterDecoration(Context context) {
            this.spacing = DensityUtils.dpToPx(context, 3.5f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // Views with no adapter position, such as ones being removed, get no offsets.
            if (pos < 0) return;

            switch (pos % 4) {
                case 0:
                    outRect.right = spacing;
                    break;
                case 1:
                    outRect.left = spacing;
                    outRect.right = spacing;
                    break;
                case 2:
                    outRect.left = spacing;
                    outRect.right = spacing;
                    break;
                case 3:
                    outRect.left = spacing;
                    break;
                default:
                    break;
            }
            outRect.bottom = spacing * 3;
        }
    }
}
