/*
 * Common base for the home page holders; the from argument is accepted here but not stored.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HomePageVideoViewHolder extends RecyclerView.ViewHolder {
    public HomePageVideoViewHolder(View itemView, String from) {
        super(itemView);
    }
}
