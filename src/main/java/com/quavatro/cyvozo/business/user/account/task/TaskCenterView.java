/*
 * Builds the task-center screen: a title bar whose back button finishes the host activity, a
 * loading indicator, an empty-state view and a vertical list. init wires the layout and creates
 * the presenter. onResume asks the presenter for tasks, so every resume issues a new request.
 * showTasks or showEmpty then hides the loading indicator and chooses between the list and the
 * empty view. Detaching from the window cancels outstanding requests.
 */
package com.quavatro.cyvozo.business.user.account.task;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import java.util.ArrayList;

public class TaskCenterView extends CyvoZoBaseView implements TaskCenterContract {

    private GlobalTitleBar titleBar;

    private RecyclerView recyclerView;

    private TaskCenterAdapter adapter;

    private TaskCenterPresenter presenter;

    private InkeLoadingView loadingView;

    private View emptyView;

    private static final String TAG = TaskCenterView.class.getSimpleName();

    public TaskCenterView(Context context) {
        super(context);
    }

    public TaskCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();

        setContentView(R.layout.view_task_center);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);

        titleBar.setTitle(ResourceUtils.getString(R.string.userhome_my_task_center));

        titleBar.setStyle(0);
        // The back handler casts the context to CyvoZoBaseActivity, so this view must sit in such
        // an activity or the click throws.
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity)getContext()).finish();
            }
        });

        // The presenter is created here, so init must run before onResume calls fetchAllTasks.
        presenter = new TaskCenterPresenter(this);


        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        emptyView = findViewById(R.id.list_emptyview);
        // The empty view stays hidden until a result arrives, so it does not flash under the
        // loading indicator.
        emptyView.setVisibility(GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Only showTasks or showEmpty hide this indicator.
        loadingView.show();

        // The decoration reads the adapter field. Offsets are only asked for laid-out children,
        // which exist only after showTasks has set that field.
        recyclerView.addItemDecoration(new BottomBlankDecor());

    }

    @Override
    public void onResume() {
        presenter.fetchAllTasks();
    }

    @Override
    public void showTasks(ArrayList<AnchorTaskModel> tasks) {
        loadingView.hide();
        // Each result builds a fresh adapter and replaces the old one. The field is assigned
        // before setAdapter so the decoration sees the new count.
        adapter = new TaskCenterAdapter(getContext());
        adapter.setItems(tasks);
        recyclerView.setAdapter(adapter);
        // The empty view is chosen from the adapter's count after setItems, so an empty list shows
        // it just as a failure does.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }


    @Override
    public void showEmpty() {
        loadingView.hide();
        emptyView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // presenter is null if init never ran.
        if (presenter != null) {
            presenter.unsubscribeAll();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Adds 12dp of bottom space to the last item, and also to the second-to-last
     * item when the item count is even.
     */
    private class BottomBlankDecor extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Worked example with 5 items: only position 4 gets the bottom space.
            int pos = parent.getChildAdapterPosition(view);
            if (pos == adapter.getItemCount() - 1) {
                // 12dp is converted to pixels and truncated by the int cast.
                outRect.bottom = (int) AndroidUnit.DP.toPx(12.0F);
            }

            // With 6 items, positions 5 and 4 both get 12dp. With an odd count this check is
            // skipped. Both branches set the same value, so their order does not matter.
            if (adapter.getItemCount() %2 == 0 && pos == adapter.getItemCount()-2 ) {
                outRect.bottom = (int) AndroidUnit.DP.toPx(12.0F);
            }
        }
    }

}
