/*
 * Shows guard users in a RecyclerView with two row layouts. getItemViewType casts each item to
 * GuardUserEntity and picks the secret layout when its guard info is stealth, otherwise the common
 * one. createItemViewHolder inflates the matching holder, and binding forwards each item to the
 * holder's bindData. The guard type from the constructor is passed only to the common holder.
 */
package com.quavatro.cyvozo.business.room.guard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.guard.adapter.holder.GuardUserListCommonHolder;
import com.quavatro.cyvozo.business.room.guard.adapter.holder.GuardUserListSecretHolder;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserEntity;

public class GuardUserListAdapter extends BaseRecyclerAdapter {

    /**
     * These view-type constants must match between getItemViewType and createItemViewHolder, or no
     * holder is created for a row.
     */
    private static final int SECRET_TYPE = 1;
    private static final int COMMON_TYPE = 2;
    /**
     * Given to every common holder, where a value of 1 turns on the remaining-days line.
     */
    private int guardType;

    public GuardUserListAdapter(Context context, int guardType) {
        super(context);
        this.guardType = guardType;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must be a GuardUserEntity; any other type makes this cast throw.
        GuardUserEntity guardUserEntity = (GuardUserEntity) getItem(position);
        GuardUserEntity.Info guardInfo = guardUserEntity.guard_info;
        // A missing guard_info falls through to the common layout, so only an explicit is_stealth
        // of 1 hides the user.
        if (guardInfo != null && guardInfo.is_stealth == 1) {
            return SECRET_TYPE;
        } else {
            return COMMON_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder rst = null;
        // An unmatched viewType returns null; bindItem below skips null holders.
        switch (viewType) {
            case SECRET_TYPE:
                rst = new GuardUserListSecretHolder(inflater.inflate(R.layout.item_guardlist_secret, parent, false));
                break;
            case COMMON_TYPE:
                rst = new GuardUserListCommonHolder(inflater.inflate(R.layout.item_guardlist_common, parent, false), guardType);
                break;
        }
        return rst;
    }

    // 默认的绑定方法
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // Null is checked because createItemViewHolder can return null for an unknown view type.
        if (holder != null)    // 将数据绑定到 ViewHolder
            holder.bindData(getItem(position), position);
    }
}
