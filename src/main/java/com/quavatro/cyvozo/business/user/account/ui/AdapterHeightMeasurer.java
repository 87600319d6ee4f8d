/*
 * Estimates one row's height for a LimitRecyclerView by building a fresh view holder from its
 * adapter and measuring it without constraints.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

public abstract class AdapterHeightMeasurer {
    public static int measureAdapterHeight(LimitRecyclerView.HeightProvider source, LimitRecyclerView listCreator) {
        int result = -1;

        RecyclerView.Adapter adapter = listCreator.getAdapter();
        // An empty adapter skips the measurement and returns -1.
        if (adapter.getItemCount() > 0) {

            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, -1);
            // Measure specs of 0 are UNSPECIFIED, so the row reports its natural height; the
            // holder was created with a null parent and view type -1.
            holder.itemView.measure(0, 0);

            result = holder.itemView.getMeasuredHeight();
        }


        Log.d("feature-user-profile", "Adapter: onMeasureHeight: " + result + " " + adapter.toString());

        return result;
    }
}
