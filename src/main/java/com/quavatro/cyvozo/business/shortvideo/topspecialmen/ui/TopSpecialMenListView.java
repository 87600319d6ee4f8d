/*
 * Builds the topic ranking screen. init sets the layout, reads the topic id from the view
 * parameter, and wires up the back button, title, no-network layout and a vertical list with its
 * adapter. It then creates a TopSpecialMenPresenter, with this view as its ResultCallback, and
 * asks it to load the ranking. onSuccess fills the adapter with the returned RankItem list, and
 * onError hides the list and shows the no-network layout. Back taps go through RoomVisitorAspect
 * with a TopSpecialMenListViewClosure, whose run calls handleClick to finish the hosting activity.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.business.shortvideo.callback.ResultCallback;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter.TopSpecialMenPresenter;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.adapter.TopSpecialMenRecyclerViewAdapter;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopSpecialMenListActivity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 专题达人榜ui
 */
public class TopSpecialMenListView extends CyvoZoBaseView implements View.OnClickListener, ResultCallback {

    private static JoinPoint.StaticPart onClickStaticPart;

    private ImageButton backButton;

    private TextView titleView;

    private RecyclerView listView;

    private TopSpecialMenRecyclerViewAdapter adapter;

    private SafeLinearLayoutManager layoutManager;

    private TopSpecialMenListActivity.Param param;

    /**
     * Stays null when no view parameter or Param was supplied, and init still passes it to the
     * presenter in that case.
     */
    private String topicId;

    private RelativeLayout noNetLayout;

    private TopSpecialMenPresenter presenter;

    public TopSpecialMenListView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        // The layout must be set first, since each findViewById below searches it.
        this.setContentView(R.layout.activity_top_special_men_list);

        // Parsed before the presenter starts loading, so that topicId is already set when
        // loadTopSpecialMen reads it.
        this.parseParam();

        this.backButton = (ImageButton) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);

        this.titleView = (TextView) this.findViewById(R.id.title);
        this.titleView.setText(R.string.shortvideo_video_topic_top_special_men_list_title);

        this.noNetLayout = (RelativeLayout) this.findViewById(R.id.rl_top_special_no_net);

        this.listView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.listView.setHasFixedSize(true);

        this.layoutManager = new SafeLinearLayoutManager(this.getContext());
        this.layoutManager.setOrientation(SafeLinearLayoutManager.VERTICAL);
        this.layoutManager.setSmoothScrollbarEnabled(true);
        this.listView.setLayoutManager(layoutManager);

        this.adapter = new TopSpecialMenRecyclerViewAdapter(this.getContext());
        this.listView.setAdapter(adapter);

        this.presenter = new TopSpecialMenPresenter(this);

        // The load starts last, after the adapter is attached to the list, so a result arriving
        // through onSuccess has an adapter to fill.
        this.presenter.loadTopSpecialMen(topicId);
    }

    private void parseParam() {

        ViewParam vp = this.getViewParam();

        if (vp != null) {
            // vp.data is cast to TopSpecialMenListActivity.Param, so the screen expects to be
            // opened with that type as its data.
            this.param = (TopSpecialMenListActivity.Param) vp.data;

            if (this.param != null) {
                this.topicId = this.param.topicId;
            }
        }
    }

    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("TopSpecialMenListView.java", TopSpecialMenListView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topspecialmen.ui.TopSpecialMenListView", "android.view.View", "v", "", "void"), 94);
    }

    @Override
    public void onClick(View v) {
        // The state array order, view then clicked view then join point, must match the indices
        // that TopSpecialMenListViewClosure.run reads.
        RoomVisitorAspect.getInstance().aroundOnClick(new TopSpecialMenListViewClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(TopSpecialMenListView topspecialMenlistv, View v, JoinPoint joinPoint) {
        // Only the back button is handled. If the context is not an CyvoZoBaseActivity, the cast
        // fails and the error is printed instead of thrown.
        if (v.getId() == R.id.back) {
            try {
                ((CyvoZoBaseActivity) topspecialMenlistv.getContext()).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // Sets onClickStaticPart at class load, before any click can build a join point from it.
        initJoinPointStaticParts();
    }

    @Override
    public void onSuccess(Object dataEntity) {

        // The success payload is cast straight to a list of RankItem rows, not to a whole
        // TopSpecialMenEntity, and the cast is unchecked.
        List<TopSpecialMenEntity.RankItem> topSpecialMenModels = (List<TopSpecialMenEntity.RankItem>) dataEntity;
        this.adapter.setItems(topSpecialMenModels);
        this.adapter.notifyListChanged();

    }

    @Override
    public void onError(int error_code, String error_msg) {
        // The list is hidden but its items are not cleared, and no code in this class makes the
        // list visible again.
        this.listView.setVisibility(View.GONE);
        this.noNetLayout.setVisibility(View.VISIBLE);
    }

}
