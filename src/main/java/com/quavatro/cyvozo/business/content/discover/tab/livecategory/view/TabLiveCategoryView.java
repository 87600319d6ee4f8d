/*
 * Discover-tab row showing a category title, a description and a horizontal list of live entries.
 * initView inflates the layout and wires the horizontal recycler with touch-intercept and scroll
 * listeners, an adapter and spacing; setTabCategoryCollection then fills the texts, tags the
 * header layout with the model and hands the data to the adapter. A tap on the header goes through
 * RoomVisitorAspect's around advice via OnClickAroundClosure, which calls jumpToCategory to open
 * the category page. The join point static part is built once in a static initializer, before any
 * click.
 */
package com.quavatro.cyvozo.business.content.discover.tab.livecategory.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.GlowRecyclerView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.content.discover.tab.livecategory.adapter.TabCategoryAdapter;
import com.quavatro.cyvozo.business.content.discover.tab.livecategory.entity.DiscoverCategoryModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * description:横滑列表ui
 */
public class TabLiveCategoryView extends BaseTabView implements View.OnClickListener {

    /**
     * Describes the onClick execution; each click builds its own join point from it.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView descriptionView;
    private GlowRecyclerView recyclerView;

    private TabCategoryAdapter adapter;

    private String tabKey;

    /**
     * Whether the list was idle after the last scroll-state change; starts true because a fresh
     * list is at rest.
     */
    private boolean idle = true;
    /**
     * Row position from the latest bind, sent as a string when the category page is opened.
     */
    private int position;

    public TabLiveCategoryView(String enterType, Context context) {
        this(context, null);
    }

    public TabLiveCategoryView(Context context) {
        this(context, null);
    }

    /**
     * Every constructor ends here, so the child views exist before any bind.
     */
    public TabLiveCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }


    public void initView() {
        this.inflater = LayoutInflater.from(getContext());

        View contentView = null;
        contentView = this.inflater.inflate(R.layout.discover_category_multi_item, this, true);

        titleView = (TextView) contentView.findViewById(R.id.category_title_tab_key);
        descriptionView = (TextView) contentView.findViewById(R.id.category_content_tab_key);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.discover_category_layout);
        // Only the header layout listens for clicks; the header's tag is what jumpToCategory
        // reads.
        contentLayout.setOnClickListener(this);

        recyclerView = (GlowRecyclerView) contentView.findViewById(R.id.discover_category_recyclerView);

        SafeLinearLayoutManager layoutManager = new
                SafeLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Turned off so this list does not take part in nested scrolling with an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setOnRequestDisallowInterceptTouchEventListener(new GlowRecyclerView.OnRequestDisallowInterceptListener() {
            @Override
            public void onDisallowIntercept(GlowRecyclerView rv, boolean disallowIntercept) {
                // Sends the inverse of the flag: while the list asks parents not to intercept, the
                // event carries false. tabKey is the value from the latest bind, null before any
                // bind.
                EventBus.getDefault().post(new TypeToggleEvent(tabKey, !disallowIntercept));
            }
        });

        recyclerView
                .addOnScrollListener(new RecyclerView
                        .OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                        super
                                .onScrollStateChanged(recyclerView,
                                        newState);
                        // Every change to SCROLL_STATE_IDLE passes both tests, so onScrollIdle
                        // runs each time the list comes to rest.
                        if (!idle || newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                onScrollIdle();
                            }
                        }
                        // Recorded after the check so the next state change can see whether the
                        // list was at rest before it.
                        idle = newState == RecyclerView.SCROLL_STATE_IDLE;

                    }
                });

        adapter = new TabCategoryAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Spacing in dp: 10 at the outer edges of the list and 12 between neighbouring items.
        CategoryLiveDecoration decoration = new CategoryLiveDecoration(getContext(), 10, 12);

        recyclerView.addItemDecoration(decoration);
    }

    private class CategoryLiveDecoration extends RecyclerView.ItemDecoration {

        private int edgeSpace;
        private int horizontalSpace;

        CategoryLiveDecoration(Context context, int mEdgeSpace, int mHorizontalSpace) {
            this.edgeSpace = DensityUtils.dpToPx(context, mEdgeSpace);
            this.horizontalSpace = DensityUtils.dpToPx(context, mHorizontalSpace);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int totalItem = parent.getAdapter().getItemCount();

            // With 3 items and 12 dp spacing, item 0 gets 10 left and 6 right, item 1 gets 6 and
            // 6, and item 2 gets 6 and 10, so each gap between neighbours totals 12 dp; a single
            // item gets 10 on both sides.
            outRect.left = pos == 0 ? edgeSpace : horizontalSpace / 2;
            outRect.right = pos == totalItem - 1 ? edgeSpace : horizontalSpace / 2;
        }
    }

    /**
     * Hook called when scrolling settles; it does nothing here, so a subclass can override it.
     */
    public void onScrollIdle() {

    }

    /**
     * With a null collection, tabKey and position still update but the texts, tag and adapter keep
     * whatever the previous bind set.
     */
    public void setTabCategoryCollection(DiscoverCategoryModel collection, String type, int position) {
        this.tabKey = type;
        this.position = position;
        if (collection != null) {
            titleView.setText(collection.title);
            descriptionView.setText(collection.description);
            // jumpToCategory reads this model back from the clicked header.
            contentLayout.setTag(collection);

            adapter.setCategoryData(collection, type, position);
        }
    }

    @Override
    public void onClick(final View v) {
        // The view is both the this and the target of the join point, and the clicked View is its
        // only argument.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        // jumpToCategory runs only if the around advice proceeds with this closure.
        RoomVisitorAspect.aspectOf().aroundOnClick(new OnClickAroundClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * If the header was never tagged, nothing opens. Otherwise the model's title and tab_key, the
     * view's bound tabKey and its position as text (3 becomes "3") go to DMGT.openContentCategory.
     */
    static final void jumpToCategory(TabLiveCategoryView v, View view, JoinPoint point) {
        DiscoverCategoryModel model = (DiscoverCategoryModel) view.getTag();
        if (model != null) {
            Context context = v.getContext();
            DMGT.openContentCategory(
                    context, model.title, model.tab_key, v.tabKey, v.position + "");
        }
    }

    /**
     * Builds the signature of the public void onClick(View v) method for the method-execution join
     * point.
     */
    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("TabLiveCategoryView.java", TabLiveCategoryView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.content.discover.tab.livecategory.view.TabLiveCategoryView", "android.view.View", "v", "", "void"), 114);
    }

    static {
        // Runs at class loading, so onClickStaticPart is set before any onClick can use it.
        initJoinPointStaticParts();
    }
}
