/*
 * Shows a user's labels in a RecyclerView and submits the chosen ones. setUser starts loading
 * through LabelPresenter, which is created with this view as its AccountViewCallback. setData
 * builds a new LabelAdapter and a layout whose shape depends on how many labels there are.
 * saveLabels compares the adapter's selected labels, taken as the previous set, with its chosen
 * labels, taken as the latest set, and calls tagLabels only when they differ.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountViewCallback;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.label.LabelPresenter;
import com.quavatro.cyvozo.user.label.entity.LabelModel;

import java.util.List;

public class LabelView extends CyvoZoBaseView implements AccountViewCallback {
    private RecyclerView recyclerView;
    private LabelAdapter adapter;
    private UserModel user;
    private String from = "";
    private LabelPresenter presenter;

    /**
     * This constructor does not call initView, so recyclerView and presenter stay null unless
     * initView is called afterwards.
     */
    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Must run before setUser or setData, because they use the presenter and recyclerView created
     * here.
     */
    public void initView() {
        super.init();
        setContentView(R.layout.label_view);
        recyclerView = (RecyclerView) findViewById(R.id.h_recyclerview);
        recyclerView.setHasFixedSize(true);

        setStatusContainer((ViewGroup) findViewById(R.id.container));

        presenter = new LabelPresenter(this);
    }

    @Override
    public void setData(List<LabelModel> labels) {

        // Null or empty input shows the empty state and leaves any earlier adapter in place.
        if (labels == null || labels.size() <= 0) {
            statusView.showEmptyState();
            return;
        }

        // Up to 13 labels go in a fixed grid; more labels go in a horizontally scrolling staggered
        // grid with five rows.
        if (labels.size() <= 13) {
            GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 6);
            // Groups of five: three narrow items followed by two wide ones
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Worked example: positions 0, 1 and 2 give (p+1)%5 of 1, 2 and 3 and take 2
                    // of the 6 spans each, which fills one row. Positions 3 and 4 give 4 and 0 and
                    // take 3 spans each, which fills the next row. The pattern repeats every five
                    // labels. The default branch is never reached, because the value is always 0
                    // to 4.
                    switch ((position + 1) % 5) {
                        case 1:
                        case 2:
                        case 3:
                            return 2;
                        case 0:
                        case 4:
                            return 3;
                        default:
                            return 0;
                    }
                }
            });
            layoutManager.setAutoMeasureEnabled(true);
            adapter = new LabelAdapter(getContext(), 2, 5);
            adapter.setLabels(labels);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new LabelAdapter(getContext(), 1, 5);
            adapter.setLabels(labels);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.HORIZONTAL);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Scrolls to the middle label, for example position 10 of 20 labels.
            recyclerView.smoothScrollToPosition(labels.size() / 2);
        }
    }

    @Override
    public void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void hideLoading() {
        statusView.hideLoading();
    }

    @Override
    public void showError() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event asks the parent not to intercept, so the whole gesture, including the
        // horizontal scroll of the staggered grid, stays with this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null user is stored but starts no load, so the list already shown stays on screen.
     */
    public void setUser(UserModel user) {
        this.user = user;
        if (this.user != null) {
            presenter.loadLabels(user);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Does nothing until setData has built an adapter, so it also does nothing after a null or
     * empty label list.
     */
    public void saveLabels() {
        if (adapter != null) {
            List<LabelModel> preModels = adapter.getSelectedLabels();
            List<LabelModel> latModels = adapter.getChosenLabels();

            boolean hasChange = hasLabelsChanged(preModels, latModels);
            if (hasChange) {
                // If no labels are chosen, an empty id array is sent. This still counts as a
                // change when labels were selected before.
                int[] ids = new int[0];
                String live_id = "";
                if (latModels.size() != 0) {
                    ids = new int[latModels.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = latModels.get(i).getLabel_key();
                    }
                }

                // live_id stays empty when the user is not in a room.
                if (RoomManager.ins().isInRoom) {
                    live_id = RoomManager.ins().roomId;
                }

                // Sends the current account's uid, the target user's id, the room id and the label
                // keys; user must be non-null at this point.
                presenter.tagLabels(UserManager.getInstance().getUid(), user.id, live_id, ids);
            } else {
                // When nothing changed, no request is made and the success toast is shown right
                // away.
                ToastUtils.show(ResourceUtils.getContext().getString(R.string.label_tag_success));
            }
        }
    }

    /**
     * Returns false when either list is null or both are empty, and true when their sizes differ.
     * For equal sizes it checks only that each previous label appears in the latest list using
     * equals. So [A,B] against [B,A] counts as unchanged, and [A,B] against [A,C] counts as
     * changed.
     */
    private boolean hasLabelsChanged(List<LabelModel> preModels, List<LabelModel> latModels) {
        boolean hasChange = false;
        if (preModels == null || latModels == null) {
            return hasChange;
        }
        if (preModels.size() == 0 && latModels.size() == 0) {
            return hasChange;
        }
        if (preModels.size() == latModels.size()) {
            for (LabelModel label : preModels) {
                if (!latModels.contains(label)) {
                    hasChange = true;
                    break;
                }
            }
        } else {
            hasChange = true;
        }

        return hasChange;
    }
}
