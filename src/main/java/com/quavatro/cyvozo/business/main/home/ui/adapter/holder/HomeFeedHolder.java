/*
 * Binds one live-room entry of the home feed list into its inflated row. `create` inflates the
 * layout, the constructor looks up the child views once, and `bindData` fills them from a
 * `LiveModel` whose `share_user` must be present. The owner's gender picks the border and
 * background, the portrait falls back to a bundled resource URI, and the online count is formatted
 * and drawn in a cached typeface. Both the tag label and the click payload depend on the label
 * selected in `HomeFeedLabelCache`, which is read during binding. The static toggle flags are
 * shared by every instance of this class.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelCache;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;
import com.quavatro.cyvozo.business.main.home.util.ViewCountFormatter;
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminHelper;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class HomeFeedHolder extends BaseRecycleViewHolder {
    private View contentView;
    private UserHeadView headView;
    private TextView descView;
    private TextView onlineNumView;
    private TextView superAdminView;
    private TextView labelView;

    /**
     * -1 means not yet toggled. `toggleA` and `toggleB` flip these between 0 and 1, and
     * `resetToggles` puts both back to -1.
     */
    public static volatile int toggleFlagA = -1;
    public static volatile int toggleFlagB = -1;

    public static void resetToggles(){
        toggleFlagA = -1;
        toggleFlagB = -1;
    }

    /**
     * Any value other than 1, including the initial -1, becomes 1, and 1 becomes 0. After a reset,
     * successive calls return 1, 0, 1.
     */
    public static int toggleB() {
        if (toggleFlagB != 1) {
            toggleFlagB = 1;
        } else {
            toggleFlagB = 0;
        }
        return toggleFlagB;
    }


    /**
     * Works like `toggleB` with the opposite start. From -1, or any value other than 0, it sets 0,
     * and 0 becomes 1. After a reset, successive calls return 0, 1, 0.
     */
    public static int toggleA() {
        if (toggleFlagA != 0) {
            toggleFlagA = 0;
        } else {
            toggleFlagA = 1;
        }
        return toggleFlagA;
    }



    public static HomeFeedHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.home_feed_one_holder, parent, false);
        return new HomeFeedHolder(view);
    }

    private int offsetPx;

    public HomeFeedHolder(View itemView) {
        super(itemView);

        contentView = findView(R.id.ll_item_content);
        headView = (UserHeadView) findView(R.id.iv_icon);
        descView = (TextView) findView(R.id.tv_desc);
        onlineNumView = (TextView) findView(R.id.tv_online_num);
        superAdminView = (TextView) findView(R.id.super_admin_mgr_feed);
        offsetPx = DensityUtils.dpToPx(getContext(), 50.0F);
        // 先隐藏
        labelView = (TextView) findView(R.id.tv_label);
        labelView.setVisibility(View.GONE);
    }

    @Override
    public void bindData(Object item, final int position) {
        // Null items, items that are not a `LiveModel`, and items with no `share_user` return here
        // before any view is updated.
        if (item == null) {
            return;
        }

        if (!(item instanceof LiveModel)) {
            return;
        }

        // 数据处理
        final LiveModel feedModel = (LiveModel) item;
        if (feedModel.share_user == null) {
            return;
        }

        // Only gender 1 gets the second border color and background. Every other value, including
        // 0, gets the first pair.
        if (feedModel.share_user.gender != 1) {
            headView.setBorderColor(Color.parseColor("#FFABC3"));
            contentView.setBackgroundResource(R.drawable.home_feed_item_bg);
        } else {
            headView.setBorderColor(Color.parseColor("#73DCFF"));
            contentView.setBackgroundResource(R.drawable.home_feed_item_bg_2);
        }
        String url = feedModel.share_user.getPortrait();
        // A null or empty portrait URL is replaced with a bundled resource URI, so the head view
        // always has something to load.
        if (TextUtils.isEmpty(url)) {
            url = "res://com.quavatro.cyvozo/2131231102";
        }
        headView.setPortrait(url, feedModel.share_user.head_frame_url);
        descView.getPaint().setFakeBoldText(true);
        descView.setText(feedModel.share_desc);
        onlineNumView.setTypeface(TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));
        onlineNumView.setText(ViewCountFormatter.formatViewCount(feedModel.online_users));
        final HomeFeedLabelModel currentSelectLabel = HomeFeedLabelCache.getInstance().getSelectedLabel();
        // With no selected label, the label stays hidden. With a selected label whose tagid is 0,
        // the item's own `tag_name` is shown if it has one. Any other selected tag hides and
        // clears the label, which also wipes text left by an earlier binding of this recycled
        // holder.
        if (currentSelectLabel == null || currentSelectLabel.tagid == 0) {
            labelView.setVisibility(
                    (currentSelectLabel == null || TextUtils.isEmpty(feedModel.tag_name)) ? View.GONE : View.VISIBLE);
            labelView.setText(TextUtils.isEmpty(feedModel.tag_name) ? "" : feedModel.tag_name);
        } else {
            labelView.setText("");
            labelView.setVisibility(View.GONE);
        }

        // 点击事件处理回调
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `currentSelectLabel` was captured at bind time, so a selection made after
                // binding is not seen until the row binds again. The tag id is sent as a string,
                // or as "" when nothing was selected.
                DMGT.gotoLiveRoom(getContext(), feedModel, FromRegistry.EnterSourceKind.homeFeed(),
                        0, "", currentSelectLabel == null ? "" : "" + currentSelectLabel.tagid,
                        TextUtils.isEmpty(feedModel.tag_name) ? "" : feedModel.tag_name);
            }
        });

        // 仅超管可见，且不是自己的直播
        boolean isSuperAdmin = SuperAdminHelper.isSuperAdminEnabled();
        // Shown only when super-admin mode is on and the current uid differs from the room owner's
        // id.
        superAdminView.setVisibility(!isSuperAdmin
                || UserManager.getInstance().getUid() == feedModel.share_user.id ? View.GONE : View.VISIBLE);
        // The lambda captures this binding's `feedModel` and is replaced on every bind that gets
        // this far.
        superAdminView.setOnClickListener((v) -> {
            DMGT.openBroadcastManager(v.getContext(), feedModel.id, feedModel.show_id, feedModel.share_desc, feedModel.share_user.id);
        });
    }


}
