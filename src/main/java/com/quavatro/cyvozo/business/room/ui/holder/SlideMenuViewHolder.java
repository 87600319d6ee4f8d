/*
 * Holds the views of one slide menu row, looked up once by id so an adapter can bind the icon,
 * label and badge without repeated lookups.
 */
package com.quavatro.cyvozo.business.room.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.view.BadgeView;

public class SlideMenuViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rootView;
    public ImageView image;
    public TextView text;
    public BadgeView redDot;

    /**
     * Each cast assumes the row layout holds these ids with matching view types; a missing id
     * leaves its field null.
     */
    public SlideMenuViewHolder(View itemView) {
        super(itemView);
        rootView = (RelativeLayout) itemView.findViewById(R.id.slide_menu_rootview);
        image = (ImageView) itemView.findViewById(R.id.slide_menu_img);
        text = (TextView) itemView.findViewById(R.id.slide_menu_text);
        redDot = (BadgeView) itemView.findViewById(R.id.slide_menu_red_dot);
    }
}
