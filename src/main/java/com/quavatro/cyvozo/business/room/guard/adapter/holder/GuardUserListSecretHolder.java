/*
 * Binds a row for a user whose guard info is marked stealth. Only the amount spent is filled in;
 * no nickname, portrait or click handling is set up.
 */
package com.quavatro.cyvozo.business.room.guard.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserEntity;

/**
 * 守护神秘模式
 */
public class GuardUserListSecretHolder extends BaseRecycleViewHolder<GuardUserEntity> {

    private TextView coinConsumeView;

    public GuardUserListSecretHolder(View itemView) {
        super(itemView);

        coinConsumeView = (TextView) itemView.findViewById(R.id.tv_coin_consume);
    }

    @Override
    public void bindData(GuardUserEntity data, int position) {
        // With null data or null guard_info nothing is set, so the text keeps whatever the layout
        // or a previous bind left there.
        if (data != null && data.guard_info != null) {
            long gold = data.guard_info.gold;
            // Same format as the common row: a gold of 0 or less shows "--", otherwise the number
            // followed by " 音票".
            coinConsumeView.setText(gold > 0 ? gold + " 音票" : "--");
        }
    }
}
