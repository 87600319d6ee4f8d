/*
 * Shows the main search page as a two-column grid of cards and lets the user dismiss a card
 * through a "not interested" layer. onCreate builds the presenter and binds it to the card list.
 * The presenter fills that list and calls back showResults, refreshAll, showLoading and
 * hideLoading. onResume asks for results on every resume, with a different first argument on the
 * first one. A long press lays a DisLikeLayerView over the ViewGroup the adapter passes in. The
 * layer reports back through onCardNeedChange and onCardDisliked. The layer is taken down again on
 * a drag, on pause, when the search box gets focus, and before each new long press.
 */
package com.quavatro.cyvozo.business.user.search.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.view.DisLikeLayerView;
import com.quavatro.cyvozo.business.user.search.presenter.SearchResultPresenter;
import com.quavatro.cyvozo.business.user.search.ui.lifecycle.SearchView;
import com.quavatro.cyvozo.business.user.search.ui.adapter.SearchAdapter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.base.ReadyListener;
import com.quavatro.cyvozo.mechanism.LoadingView;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;

import java.util.ArrayList;

/**
 * 搜索模块主页的网格列表
 */
public class SearchFragment extends CyvoZoBaseFragment implements DisLikeLayerView.CardItemNeedChangeListener, SearchView, SearchAdapter.OnItemLongClickListener {

    private static final String TAG = SearchFragment.class.getSimpleName();

    protected LoadingView stateView;

    /**
     * One list instance is shared: the presenter gets it in onCreate and the adapter gets it in
     * showResults, so whatever the presenter writes is what the grid draws after a notify.
     */
    private ArrayList<ListItem> cards = null;
    private SearchResultPresenter dataLoader;

    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    /**
     * Set in onCreate so that only the first onResume after creation passes true to the presenter.
     */
    private boolean firstResume;
    private View rootView;
    private DisLikeLayerView dislikeLayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.firstResume = true;
        this.dataLoader = new SearchResultPresenter();
        this.cards = new ArrayList<>();
        // The presenter is bound here, before any onResume can ask it to load, so its callbacks
        // already have this view and the list.
        this.dataLoader.bindView(this, this.cards);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_layout, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            // The first resume passes true as the first argument and every later resume passes
            // false; the second argument is true in both cases.
            dataLoader.loadSearchResults(true, true);
            this.firstResume = false;
        } else {
            dataLoader.loadSearchResults(false, true);
        }
    }

    /**
     * The state view is built first because onViewCreated calls stateView.hideAll right after this
     * runs. The adapter is created here but only attached to the RecyclerView in showResults.
     */
    private void setupViews() {
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.container);
        initStateView(container);

        // Two spans per row; spanForPosition decides whether an item fills one column or both.
        SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanForPosition(position);
            }
        });
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new FollowDecoration(getContext()));

        adapter = new SearchAdapter(getActivity());
        // Returning false lets the touch go on to the RecyclerView, so scrolling still works; the
        // listener only adds the top-of-list check.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshIfAtTop();
                return false;
            }
        });
        adapter.setOnItemLongClickListener(this);

        dislikeLayer = new DisLikeLayerView(getContext());
        dislikeLayer.setOnCardItemNeedChangeListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag dismisses any open dislike layer, so it does not stay over a
                // card that scrolls away.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    removeDislikeLayer();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Gives 1 span by default and 2 for view types 2, 5 and 7. For example, a type-5 item sits
     * alone on its row, while two type-1 items share a row. If the adapter is not yet built, every
     * item gets 1.
     */
    private int spanForPosition(int position) {
        int spanSize = 1;
        if (adapter != null) {
            int itemType = adapter.getItemViewType(position);
            // 这些类型的条目占满整行
            switch (itemType) {
                case 2:
                case 5:
                case 7:
                    spanSize = 2;
                    break;
                default:
                    break;
            }
        }
        return spanSize;
    }

    /**
     * Adds the gap around grid items. Types 2 and 5 get no offsets, and every other type gets the
     * spacing on the left and right and twice the spacing below. For example, if 3dp converts to
     * 6px, a normal card gets 6px on each side and 12px underneath.
     */
    private class FollowDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        FollowDecoration(Context context) {
            this.spacing = DensityUtils.dp2px(context, 3.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (adapter == null) {
                return;
            }
            int spacing = this.spacing;

            // getChildAdapterPosition returns -1 for a view that is no longer bound, and the
            // lower-bound check leaves such a view without offsets.
            int position = parent.getChildAdapterPosition(view);
            if (position >= 0 && position <= adapter.getItemCount()) {
                int itemType = adapter.getItemViewType(position);
                switch (itemType) {
                    case 2:
                    case 5:
                        break;
                    default:
                        outRect.left = spacing;
                        outRect.right = spacing;
                        outRect.bottom = spacing * 2;
                        break;
                }
            }
        }
    }


    /**
     * 触摸列表且列表位于顶部时，重置适配器状态
     */
    public void refreshIfAtTop() {

        // Resets the adapter's history state only when the first visible item is position 0, i.e.
        // the grid is scrolled to the very top.
        if (recyclerView != null && recyclerView.getLayoutManager() != null
                && adapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                adapter.resetHistoryState();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // stateView already exists because onCreateView ran setupViews, so every state pane starts
        // hidden.
        stateView.hideAll();
    }

    protected void initStateView(ViewGroup container) {
        // When the loading view reports it is ready, it shows the spinner and asks the presenter
        // to load with false for both arguments.
        this.stateView = new LoadingView(container.getContext(), container, new ReadyListener() {
            @Override
            public void onReady() {
                stateView.showLoading();
                dataLoader.loadSearchResults(false, false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page resets the adapter's history state and closes any open dislike layer.
        if (adapter != null) {
            adapter.resetHistoryState();
        }
        removeDislikeLayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showResults() {
        // The first result attaches the adapter with the shared list, and later results only
        // notify it.
        if (recyclerView.getAdapter() == null) {
            adapter.setData(cards);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshAll() {
        // Draws the current list, then puts the empty state up over it.
        showResults();
        stateView.showEmptyState();
    }

    @Override
    public void showLoading() {
        stateView.hideAll();
    }

    @Override
    public void hideLoading() {
        stateView.hideLoading();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, int pos) {
        // Removing the old layer first keeps at most one layer on screen. It also keeps addView
        // below from failing, because Android rejects adding a view that already has a parent.
        removeDislikeLayer();
        if (parent != null && cards != null && pos < cards.size()) {
            // The item's data is cast to HomeRecCard, so only items carrying that type can open
            // the layer.
            HomeRecCard card = (HomeRecCard) cards.get(pos).getData();
            if (card == null) {
                return false;
            }
            dislikeLayer.bindCard(pos, card);
            // Layout params are sized only once, from the first parent's measured size minus its
            // padding, and are reused afterwards. For example, a 540px-wide parent with 10px
            // padding on each side gives a 520px-wide layer.
            if (dislikeLayer.getLayoutParams() == null) {
                int width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                int height = parent.getMeasuredHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
                dislikeLayer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }
            parent.addView(dislikeLayer);
            LegacyTrackers.sendRecCardPressLog("srh_result", String.valueOf(pos));
            return true;
        }
        return false;
    }

    /**
     * The server took the dislike: the search has no substitute card, so the card leaves the list.
     */
    @Override
    public void onCardNeedChange(int position, HomeRecCard recCard) {
        // The card is removed only if the entry at that position is still the very same object the
        // layer was bound to. If the list changed in between, the request is ignored.
        if (cards != null && position >= 0 && position < cards.size() && cards.get(position).getData() == recCard) {
            cards.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCardDisliked(String reason, int pos, HomeRecCard card) {
        // Each log field falls back to an empty string when the card's data, its live info or the
        // creator is absent.
        String liveId = "";
        String liveUid = "";
        String token = "";
        if (card.data != null) {
            token = card.data.token;
            if (card.data.live_info != null) {
                liveId = card.data.live_info.id;
                liveUid = card.data.live_info.creator != null ? String.valueOf(card.data.live_info.creator.id) : "";
            }
        }
        LegacyTrackers.sendRecCardDislikePv("srh_result", liveId, liveUid, String.valueOf(pos), token);
    }

    /**
     * The search box took the focus: a "not interested" layer left open on a card goes away.
     */
    public void onSearchEditFocused() {
        if (dislikeLayer != null) {
            removeDislikeLayer();
        }
    }

    private void removeDislikeLayer() {
        // Detaches the layer from whatever parent holds it, and does nothing when it is not
        // attached.
        if (dislikeLayer.getParent() != null) {
            ((ViewGroup) dislikeLayer.getParent()).removeView(dislikeLayer);
        }
    }

}
