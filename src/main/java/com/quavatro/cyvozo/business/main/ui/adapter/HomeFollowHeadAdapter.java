/*
 * An adapter whose rows are all follow-head live items: every row inflates the same layout and
 * gets a FollowHeadLiveViewHolder built with the source and tab key given to the constructor.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.FollowHeadLiveViewHolder;

public class HomeFollowHeadAdapter extends InkeBaseRecyclerAdapter {
    private static final String TAG = HomeFollowHeadAdapter.class.getSimpleName();
    protected Context context;

    private String tabKey;

    private String from;

    public HomeFollowHeadAdapter(Context context, String from, String tabKey) {
        super(context);
        this.context = context;
        this.from = from;
        this.tabKey = tabKey;
    }


    /**
     * viewType is ignored, so every row uses the same layout and holder class whatever its type.
     */
    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.follow_head_live_item, parent,
                false);
        return new FollowHeadLiveViewHolder(view, from, tabKey);
    }

}
