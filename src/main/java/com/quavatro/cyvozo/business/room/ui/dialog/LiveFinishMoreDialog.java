/*
 * Bottom-sheet dialog that lists hosts in a three-column grid and sizes the list by how many hosts
 * there are. initView wires the grid and adapter and fixes a height cap of a third of the screen.
 * updateHostItems needs those in place: it swaps the data and picks the list height.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.LiveFinishHostItem;
import com.quavatro.cyvozo.business.room.link.ui.InkeBaseBottomSheetDialog;
import com.quavatro.cyvozo.business.room.ui.adapter.NewLiveFinishHostRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveFinishMoreDialog extends InkeBaseBottomSheetDialog {

    private Context context;
    private RecyclerView recyclerView;
    private SafeGridLayoutManager layoutManager;
    private NewLiveFinishHostRecyclerViewAdapter adapter;
    /**
     * Local copy of the last list passed to updateHostItems; the adapter receives the caller's
     * list object instead of this one.
     */
    private List<LiveFinishHostItem> hostItems = new ArrayList<>();
    private int maxHeight;

    public LiveFinishMoreDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();
    }

    @Override
    protected void initView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new SafeGridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewLiveFinishHostRecyclerViewAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // The result is truncated to an int, so a 1920 px screen gives 1920 * 0.33 = 633.6, which
        // becomes 633.
        maxHeight = new Double(DensityUtils.getScreenHeight(ResourceUtils.getAppContext()) * 0.33).intValue();  //屏幕三分之一
    }

    public void updateHostItems(List<LiveFinishHostItem> liveFinishHostItems) {
        hostItems.clear();
        hostItems.addAll(liveFinishHostItems);
        adapter.setItems(liveFinishHostItems);
        adapter.notifyListChanged();
        // More than three items means more than one grid row, so the list gets the full cap. Three
        // or fewer items get half, e.g. 316 px for a 633 px cap.
        if (liveFinishHostItems.size() > 3) {
            this.recyclerView.getLayoutParams().height = maxHeight;
        } else {
            this.recyclerView.getLayoutParams().height = maxHeight / 2;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_finish;
    }
}
