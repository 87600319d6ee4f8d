/*
 * Shows the current user's labels as a list, driving the load through LabelPresenter and receiving
 * its answers as an AccountViewCallback. init inflates the layout, wires the title bar's back
 * action to finish the hosting activity, passes R.id.container to setStatusContainer and then asks
 * the presenter for the logged-in user's labels. Results come back through setData and the onLoad
 * methods, which write to statusView, the tips text and the list.
 */
package com.quavatro.cyvozo.user.label.label;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountViewCallback;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.label.LabelPresenter;
import com.quavatro.cyvozo.user.label.entity.LabelModel;

import java.util.List;

public class LabelShowView extends CyvoZoBaseView implements AccountViewCallback {

    private TextView tipsView;
    private RecyclerView recyclerView;

    private LabelPresenter presenter;

    public LabelShowView(Context context) {
        super(context);
    }

    public LabelShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        this.setContentView(R.layout.label_show_view);
        GlobalTitleBar tGlobalTitleBar = (GlobalTitleBar) this.findViewById(R.id.titlebar);
        tGlobalTitleBar.setTitle(ResourceUtils.getString(R.string.label_forme));
        tGlobalTitleBar.setStyle(0);
        // The back action casts the view's context to CyvoZoBaseActivity, so this view must be
        // hosted by one; any other context throws a ClassCastException on back.
        tGlobalTitleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener () {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) LabelShowView.this.getContext()).finish();
            }
        });
        tipsView = (TextView) findViewById(R.id.tv_tips);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ViewGroup root = (ViewGroup) this.findViewById(R.id.container);
        this.setStatusContainer(root);

        presenter = new LabelPresenter(this);
        // Runs only after the views and state container are set up, since results land in
        // tipsView, recyclerView and statusView.
        loadCurrentUser();
    }

    /**
     * Nothing is requested when no user is logged in or the current user is null, so no load
     * callbacks follow in that case.
     */
    private void loadCurrentUser() {
        if (UserManager.getInstance().isLoggedIn()) {
            UserModel user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                presenter.loadUserLabelsFor(user);
            }
        }
    }

    @Override
    public void setData(List<LabelModel> labels) {
        // Null and empty lists are treated alike: the tips text is hidden and an empty state with
        // the R.string.label_ask_null message is shown.
        if (labels == null || labels.size() == 0) {
            tipsView.setVisibility(GONE);
            statusView.showEmpty(R.drawable.default_search, getContext().getResources().getString(R.string.label_ask_null));
        } else {
            // A new adapter and layout manager are made on every call, so a repeated result
            // replaces the list rather than adding to it.
            LabelShowAdapter adapter = new LabelShowAdapter(getContext());
            adapter.setLabels(labels);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            linearLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoadStart() {
        statusView.showLoading();
    }

    @Override
    public void onLoadEnd() {
        statusView.hideLoading();
    }

    @Override
    public void onLoadFailed() {

    }

}
