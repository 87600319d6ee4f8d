/*
 * Shows one followed topic by name on a user home page, and opens that topic's detail page through
 * a blive link when tapped. bind supplies both the topic and the context the click uses.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.MyTopicEntity;

public class HomePageMyTopicViewHolder extends HomePageVideoViewHolder implements View.OnClickListener{
    private TextView nameView;
    private TextView postCountView;
    private MyTopicEntity topic;
    private Context context;

    public HomePageMyTopicViewHolder(View itemView, String from) {
        super(itemView, from);
        itemView.setOnClickListener(this);
        nameView = (TextView) itemView.findViewById(R.id.topic_name_txt);
        postCountView = (TextView) itemView.findViewById(R.id.today_post_count_txt);
    }

    public void bind(Context context, MyTopicEntity topicEntity) {
        if (topicEntity == null) {
            return;
        }
        topic = topicEntity;
        this.context = context;
        nameView.setText(topic.getName());
        // The today post count is hidden on every bind, whatever the entity holds.
        postCountView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isValidClick(v)) {
            return;
        }
        UrlRouter.openLink(context, String.format("blive://pname=topicDetail&topicId=%s&topicName=%s", topic.getId(), topic.getName()), "uc_feed");
    }
}
