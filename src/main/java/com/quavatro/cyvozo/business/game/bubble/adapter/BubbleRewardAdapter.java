/*
 * Creates RecyclerView holders for the bubble game's reward list: view type 1 inflates a reward
 * row that is bound through the presenter, and view type 2 inflates a footer row that carries no
 * data.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.game.bubble.adapter.holder.BubbleRewardHolder;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;

public class BubbleRewardAdapter extends InkeBaseRecyclerAdapter {

    /**
     * Handed to every reward row so the row can turn a reward's gift id into gift details; if it
     * is null, rows bind nothing.
     */
    private IGameBubblePresenter presenter;

    public BubbleRewardAdapter(Context context, IGameBubblePresenter presenter) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        // Any viewType other than 1 or 2 leaves holder null, and that null is what gets returned.
        switch (viewType) {
            case 1:
                holder = new BubbleRewardHolder(inflater.inflate(R.layout.bubble_reward_item, parent, false), presenter);
                break;
            case 2:
                holder = new FootViewHolder(inflater.inflate(R.layout.bubble_item_footview, parent, false));
                break;
        }
        return holder;
    }

    private class FootViewHolder extends BaseRecycleViewHolder<Integer> {

        public FootViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The footer layout is static, so there is nothing to bind and the view stays as inflated.
         */
        @Override
        public void bindData(Integer data, int position) {

        }
    }
}
