/*
 * Fills the room audience RecyclerView from the base adapter's UserModel items, with a viewer row
 * for each user and a tips row for any entry whose id is -2. getItemViewType picks the type,
 * createItemHolder inflates the matching holder, and onBindViewHolder goes through bindViewHolder,
 * which drops out-of-range positions and null items before the holder binds. Clicking a viewer row
 * reports that user to whichever CrowdItemClickListener is set at click time.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserCrownInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 观众适配器
 */

public class RoomCrowdAdapter extends BaseRecyclerAdapter {

    private String liveLocation;
    private CrowdItemClickListener onItemClickListener;
    private Set<String> cityWhiteNames = new HashSet<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((BaseRecycleViewHolder) holder, i);
    }

    public RoomCrowdAdapter(Context context) {
        super(context);
    }

    public void setLiveLocation(String liveLocation) {
        this.liveLocation = liveLocation;
    }

    public void setCityWhiteNames(Set<String> mCityWhiteNames) {
        // Stores the caller's set itself rather than a copy.
        this.cityWhiteNames = mCityWhiteNames;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        // View type 1 gets the tips layout; every other type, including the default 0, gets a
        // viewer row.
        switch (viewType) {
            case 1:
                holder = new TipsHolder(inflater.inflate(R.layout.room_crowd_item_tips, parent, false));
                break;
            default:
                holder = new CellHolder(inflater.inflate(R.layout.room_crowd_item, parent, false));
                break;
        }
        return holder;
    }

    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        List<UserModel> listItems = getItems();
        // Returns without binding on an empty list or a position past the end; for example,
        // position 5 with 5 items leaves the holder's previous content.
        if (listItems == null || listItems.size() == 0 || position > listItems.size() - 1) {
            return;
        }
        UserModel item = listItems.get(position);
        if (item != null) {
            holder.bindData(item, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;// 默认为item
        List<UserModel> data = this.getItems();
        // Empty lists and out-of-range positions fall back to the viewer row type.
        if (CollectionUtils.isEmpty(data) || position < 0 || position >= data.size()) {
            return type;
        }

        UserModel userInfo = data.get(position);
        // Id -2 marks the tips entry; every other id is a viewer row.
        if (userInfo.id == -2) {
            type = 1;
        }
        return type;
    }

    public void setOnItemClickListener(CrowdItemClickListener mOnItemClickListener) {
        onItemClickListener = mOnItemClickListener;
    }

    class CellHolder extends BaseRecycleViewHolder<UserModel> {
        UserHeadView headIcon;
        SimpleDraweeView headCrown;
        SimpleDraweeView headCrownBg;
        SimpleDraweeView headType;
        TextView nameText;
        ImageView genderIcon;
        ImageView levelIcon;
        LinearLayout locationLayout;
        TextView tagText;

        public CellHolder(View itemView) {
            super(itemView);
            headIcon = (UserHeadView) itemView.findViewById(R.id.head_icon);
            headCrown = (SimpleDraweeView) itemView.findViewById(R.id.head_crown);
            headCrownBg = (SimpleDraweeView) itemView.findViewById(R.id.head_crown_bg);
            headType = (SimpleDraweeView) itemView.findViewById(R.id.head_type);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
            // The level icon and location block are hidden once at creation, and bindData never
            // shows them again.
            levelIcon.setVisibility(View.GONE);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.iv_location);
            locationLayout.setVisibility(View.GONE);
            tagText = (TextView) itemView.findViewById(R.id.iv_txt);
            flowLayout = (LinearLayout) findViewById(R.id.flowlayout);
        }

        private LinearLayout flowLayout;

        @Override
        public void bindData(final UserModel data, int position) {

            // Hidden before the null check so a recycled row never keeps a previous viewer's
            // crown; each is shown again only when the user's ext has a non-empty img or bg URL.
            this.headCrown.setVisibility(View.GONE);
            this.headCrownBg.setVisibility(View.GONE);

            if (data == null)
                return;

            UserViewHelper.setGenderIcon(this.genderIcon, data.gender);

            UserCrownInfo userCrownInfo = data.ext;

            headIcon.setPortrait(data.getPortrait(), data.head_frame_url);

            if (userCrownInfo != null) {
                if (!TextUtils.isEmpty(userCrownInfo.img)) {
                    this.headCrown.setVisibility(View.VISIBLE);
                    PortraitLoader.loadPicSimple(userCrownInfo.img, this.headCrown);
                }

                if (!TextUtils.isEmpty(userCrownInfo.bg)) {
                    this.headCrownBg.setVisibility(View.VISIBLE);
                    PortraitLoader.loadPicSimple(userCrownInfo.bg, this.headCrownBg);
                }
            }

            this.nameText.setText(data.nick);

            // Recreated on each bind so the listener captures this row's user; onItemClickListener
            // is read at click time, so a listener set after binding still receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(data);
                    }
                }
            });

            // Verify tags are drawn into flowLayout using the user's level and gender.
            UserViewHelper.setVerifyTags(data.getSelectedVerifyList(), flowLayout, data.level, data.gender);
        }

    }


    class TipsHolder extends BaseRecycleViewHolder<UserModel> {
        TextView tipsText;

        public TipsHolder(View itemView) {
            super(itemView);
            tipsText = (TextView) itemView.findViewById(R.id.tv_tips);
        }

        @Override
        public void bindData(UserModel data, int position) {
            int count = getItemCount();
            // Text appears only when the item count is exactly 101 or 51, showing 100 or 50
            // through room_crowd_tips; any other count clears the text so a recycled tips row
            // shows nothing.
            if (count == 101 || count == 51) {
                String countStr = String.valueOf(count - 1);
                tipsText.setText(AppContexts.getString(R.string.room_crowd_tips, countStr));
            } else {
                tipsText.setText("");
            }
        }
    }

    public interface CrowdItemClickListener {
        void onItemClick(UserModel item);
    }

}
