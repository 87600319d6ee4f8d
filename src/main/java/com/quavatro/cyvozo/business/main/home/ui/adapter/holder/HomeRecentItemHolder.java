/*
 * Binds one recently visited live room into a compact row. `create` inflates the layout, the
 * constructor caches the child views, and `bindData` fills them from a `LiveModel` whose `creator`
 * must be present. The portrait goes through the small image cache together with the creator's
 * head frame. The online count gets a 人 suffix, and the room's `show_id` follows an ID prefix.
 * Tapping the row opens the room with the recent-list entry source and no rank or tag data.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.util.ViewCountFormatter;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class HomeRecentItemHolder extends BaseRecycleViewHolder {
    private UserHeadView headView;
    private TextView descView;
    private TextView onlineNumView;
    private TextView roomIdView;

    public static HomeRecentItemHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.home_recent_one_holder, parent, false);
        return new HomeRecentItemHolder(view);
    }


    public HomeRecentItemHolder(View itemView) {
        super(itemView);

        headView = (UserHeadView) findView(R.id.iv_icon);
        descView = (TextView) findView(R.id.tv_desc);
        onlineNumView = (TextView) findView(R.id.tv_online_num);
        roomIdView = (TextView) findView(R.id.tv_room_id);

    }


    @Override
    public void bindData(Object item, int position) {
        // Null items, items that are not a `LiveModel`, and items with no `creator` return early,
        // leaving every view and the click listener untouched.
        if (item == null) {
            return;
        }

        if (!(item instanceof LiveModel)) {
            return;
        }

        // 数据处理
        final LiveModel feedModel = (LiveModel) item;
        if (feedModel.creator == null) {
            return;
        }

        String url = feedModel.creator.getPortrait();
        // The bundled resource URI is used when the creator has no portrait URL.
        if (TextUtils.isEmpty(url)) {
            url = "res://com.quavatro.cyvozo/2131231102";
        }
        headView.setPortraitUrl(url, ImageRequest.CacheChoice.SMALL);
        headView.setPortraitFrameUrl(feedModel.creator.head_frame_url);
        descView.getPaint().setFakeBoldText(true);
        descView.setText(feedModel.name);
        onlineNumView.setText(ViewCountFormatter.formatViewCount(feedModel.online_users) + "人");
        roomIdView.setText("ID：" + feedModel.show_id);

        // 点击事件处理回调
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the short `gotoLiveRoom` overload. The feed and recommend holders also pass
                // a source position and tag fields.
                DMGT.gotoLiveRoom(getContext(), feedModel, FromRegistry.EnterSourceKind.homeRecent());
            }
        });


    }
}
