/*
 * Shows a screen of official recommendation cards in a two-column grid, loaded once through a
 * presenter that reports back through onCardsLoaded. init reads the source, tab key and title from
 * the view's extras. It then builds the title bar, list and adapter before the load starts, so the
 * shared card list exists when results arrive. Each time scrolling stops, exposure reporting is
 * scheduled and the first eligible style-4 card among the fully visible ones is flagged to
 * animate, with the previously flagged card cleared. reload reports the currently visible cards
 * together with how long the last scroll lasted.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.presenter.ElementPVPresenter;
import com.quavatro.cyvozo.business.main.presenter.HomeHallRecPresenter;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.view.callback.RecommendCardCallback;
import com.quavatro.cyvozo.business.main.ui.adapter.HomeHallCardAdapter;
import com.quavatro.cyvozo.business.main.ui.listener.ReloadView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;

import java.util.ArrayList;
import java.util.List;

public class HomeHallGoldOfficialView extends CyvoZoBaseView
        implements RecommendCardCallback, ReloadView {

    private GlobalTitleBar titleBar;
    private RecyclerView recyclerView;
    private HomeHallCardAdapter adapter;
    /**
     * The same list object is given to the adapter, so cards are added to it in place and the
     * adapter is then notified.
     */
    private ArrayList<HomeRecCard> cards;
    private String tabKey;

    private View emptyView;
    private HomeHallRecPresenter presenter;

    private HomeRecCard animatingCard;
    /**
     * -1 means no card is flagged; this value is kept paired with animatingCard.
     */
    private int animatingPosition = -1;

    /**
     * Despite its name, this holds how long the last scroll lasted in milliseconds, set when
     * scrolling stops.
     */
    private long startTime;
    private ElementPVPresenter exposureTracker;
    private SafeGridLayoutManager layoutManager;

    public HomeHallGoldOfficialView(Context context) {
        super(context);
        exposureTracker = new ElementPVPresenter(this);
    }

    @Override
    public void init() {
        super.init();
        // The extras bundle must be present. The tab key is read before initList because the
        // adapter takes it.
        Bundle bundle = getViewParam().extras;
        String mFrom = bundle.getString("from");
        tabKey = bundle.getString("tabkey");
        String title = bundle.getString("title");

        setContentView(R.layout.view_goldofficial);

        emptyView = findViewById(R.id.list_emptyview);

        initTitle(title);
        // The list and adapter must exist before loadCards, because the presenter fills them
        // through onCardsLoaded.
        initList(mFrom);
        loadCards();

        LiveTrackReporter.sendOfficialOper(tabKey);

    }

    private void initTitle(String title) {
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(title);
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

    }

    private void initList(String from) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanCount(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GoldOfficialDecoration(getContext()));
        cards = new ArrayList<>();
        adapter = new HomeHallCardAdapter((Activity) getContext(), from, tabKey);
        adapter.setItems(cards);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // idle is true while no scroll is in progress, so only the first onScrolled of a
            // scroll records its start time.
            private boolean idle = true;
            private long scrollStartTime = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (idle) {
                    idle = false;
                    scrollStartTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!idle) {
                        // For example, a scroll starting at 10000 ms and settling at 11500 ms
                        // stores 1500.
                        startTime = System.currentTimeMillis() - scrollStartTime;
                    }
                    idle = true;
                    exposureTracker.schedulePV(0);
                    updateAnimatingCard();
                }

            }

        });
    }

    private void loadCards() {

        presenter = new HomeHallRecPresenter(this);
        presenter.loadGoldOfficialData(0);

    }

    // 广告及双列卡片占满两列
    private int getSpanCount(int position) {
        int type = adapter.getItemViewType(position);

        // View types -1, 6 and 7 take both spans of the two-column grid; every other type takes
        // one column.
        return type == -1 ||
                type == 6 ||
                type == 7 ? 2 : 1;
    }

    @Override
    public void onCardsLoaded(List<HomeRecCard> datas) {
        // Results are appended and never replace earlier cards. An empty result only shows the
        // empty view.
        if (CollectionUtils.isEmpty(datas)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            cards.addAll(datas);
            adapter.notifyDataSetChanged();

            exposureTracker.schedulePV(1);
        }
    }

    // 在完全可见的卡片中找第一张style为4的卡片播放动画
    private void updateAnimatingCard() {
        int itemCount = adapter.getItemCount();

        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // Returns only when the adapter has no items and nothing is fully visible; either
        // condition on its own lets the method continue.
        if (itemCount < 1 && firstPosition < 0) {
            return;
        }
        // 移除 animatingCard
        if (animatingCard != null) {
            // The old card's flag is cleared and its position redrawn before a new card is picked,
            // so the previous card stops animating.
            animatingCard.needAnim = false;
        }

        // 也存在firstPosition > itemCount - 1情况
        if (animatingPosition != -1 && animatingPosition < itemCount) {
            // The position check skips the redraw when the list has shrunk below the old position.
            // animatingPosition and animatingCard are reset only when this redraw happens.
            adapter.notifyItemChanged(animatingPosition);
            animatingPosition = -1;
            animatingCard = null;
        }


        // For example, with fully visible positions 3 to 8 and style-4 cards at 5 and 7, card 5 is
        // flagged and card 7 is left alone.
        for (int i = firstPosition; i <= lastPosition; i++) {
            HomeRecCard card = adapter.getCard(i);

            if (card == null || card.cover == null || card.data == null || card.cover.style != 4) {
                continue;
            }

            // public_live 类型的卡片不播放动画
            if (TextUtils.equals(card.data.redirect_type, "public_live")) {
                continue;
            }

            card.needAnim = true;
            animatingCard = card;
            animatingPosition = i;

            break;
        }

        // Rebinds the newly flagged card so the adapter sees needAnim set.
        if (animatingPosition != -1 && animatingPosition < itemCount) {
            adapter.notifyItemChanged(animatingPosition);
        }
    }

    @Override
    public void reload() {
        if (!CollectionUtils.isEmpty(cards)) {
            // The visible range is clamped to the card list. For example, positions 2 to 9 with 6
            // cards gives cards 2 to 5. subList's end index is exclusive, hence lastPos + 1.
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            firstPos = Math.max(firstPos, 0);
            lastPos = Math.min(lastPos, cards.size() - 1);
            List<HomeRecCard> showingCards = cards.subList(firstPos, lastPos + 1);
            HallTrackLog.trackOperCardShow(showingCards, startTime, tabKey);
        }

    }



    /*---------------------------------- inner classes ----------------------------------*/

    private static class GoldOfficialDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        GoldOfficialDecoration(Context context) {
            // 3 dp on each side of every item gives a 6 dp gap between columns, with 6 dp below
            // each row and nothing above it.
            spacing = DensityUtils.dpToPx(context, 3);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = 2 * spacing;
        }
    }
}
