/*
 * Shows a recommendation card type this version cannot display: it reuses RecLiveHolder's binding
 * with its own layout, and replaces the click with an upgrade-prompt toast plus a click log, so
 * the card opens nothing.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;

/**
 * 不支持的版本
 */

public class RecNonSupportHolder extends RecLiveHolder {
    public static RecNonSupportHolder create(LayoutInflater inflater, ViewGroup parent, Context context, String from, String tabKey) {
        View view = inflater.inflate(R.layout.home_rec_no_support_holder, parent, false);
        return new RecNonSupportHolder(view, context, from, tabKey);
    }

    public RecNonSupportHolder(View itemView, Context context, String from, String tabKey) {
        super(itemView, context, from, tabKey);
    }

    /**
     * Does not call super, so none of RecLiveHolder's click handling runs; mTabKey and card are
     * the parent's fields.
     */
    @Override
    public void onClick(View v) {
        ToastUtils.show(ResourceUtils.getString(R.string.tips_up_version));
        LegacyTrackers.sendCardClickLog(mTabKey, card);
    }
}
