/*
 * A fixed section heading for the home page list: type 1 gives the video heading with the top
 * divider, and any other type gives the topic heading with the bottom divider.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class HomePageVideoTitleViewHolder extends HomePageVideoViewHolder {
    private TextView titleView;

    public HomePageVideoTitleViewHolder(View itemView, String from, int type) {
        super(itemView, from);
        titleView = (TextView) itemView.findViewById(R.id.title_name);
        // The heading is chosen once in the constructor, so a holder keeps it for its whole life.
        if (type == 1) {
            titleView.setText(R.string.user_video_list_video_title);
            itemView.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.user_video_list_topic_title);
            itemView.findViewById(R.id.top_line).setVisibility(View.GONE);
            itemView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        }
    }
}
